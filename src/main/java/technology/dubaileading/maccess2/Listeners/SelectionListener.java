/*
 * Single-method callback that hands the implementing class one int index.
 */
package technology.dubaileading.maccess2.Listeners;

public interface SelectionListener {

    abstract void onSelected(int i);

}
