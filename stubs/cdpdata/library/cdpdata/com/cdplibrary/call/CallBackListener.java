// Stand-in for the library.cdpdata.com SDK's CallBackListener (identity verification service,
// not available here): success or failure of a call, each with the service's text.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String result);

    void onFailure(String result);
}
