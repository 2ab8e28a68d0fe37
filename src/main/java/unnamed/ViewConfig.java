/*
 * Holds settings for a view: request, response and error info, an enabled flag and a title, each
 * reached through plain getters and setters.
 */
package unnamed;

public class ViewConfig implements Cloneable {
    public RequestInfo requestInfo;
    public ResponseInfo responseInfo;
    public ErrorInfo errorInfo;
    public boolean enabled;
    public String title;

    public RequestInfo getRequestInfo() {
        return this.requestInfo;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public ResponseInfo getResponseInfo() {
        return this.responseInfo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ErrorInfo getErrorInfo() {
        return this.errorInfo;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public String getTitle() {
        return this.title;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setExtra(ExtraInfo extraInfo) {
    }

    public void setFlag(boolean flag) {
    }

    public void setSubtitle(String str) {

    }
}
