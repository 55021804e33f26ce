/*
 * Two-method callback that ServiceUtils uses to report a response body or an error text.
 */
package technology.dubaileading.maccess2.Listeners;

public interface ServiceListener
{
    abstract public void onServiceResponse(String strData);
    abstract public void onServiceError(String strData);
}
