/*
 * A throwable that carries a description, a numeric error code and the failing URL; its two
 * getters can be read only from within this package.
 */
package network;

public class CzAsyncHttpError extends Throwable {
    private static final long serialVersionUID = 1L;
	private int mErrorCode;
	private String mFailingUrl;
	
	public CzAsyncHttpError(String description, int errorCode, String failingUrl) {
		super(description);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	int getErrorCode() {
		return mErrorCode;
	}
	
	String getFailingUrl() {
		return mFailingUrl;
	}
}
