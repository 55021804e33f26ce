/*
 * Single-method callback that passes an int position together with a String value.
 */
package technology.dubaileading.maccess2.Listeners;

public interface ClickedServiceListener
{
    public  abstract  void onClicked(int position,String value);

}
