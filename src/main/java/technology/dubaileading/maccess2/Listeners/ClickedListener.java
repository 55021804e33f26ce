/*
 * Single-method callback that passes its implementer one int position.
 */
package technology.dubaileading.maccess2.Listeners;

public interface ClickedListener {

    abstract void onClicked(int pos);
}
