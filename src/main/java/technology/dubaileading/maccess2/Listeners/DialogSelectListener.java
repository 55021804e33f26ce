/*
 * Single-method callback that delivers one String value to its implementer.
 */
package technology.dubaileading.maccess2.Listeners;

public interface DialogSelectListener {

    abstract void onClicked(String value);

}
