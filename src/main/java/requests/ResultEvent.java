package requests;

/** The outcome of a view model's work that it posts to its screen: a code and its data. */
public class ResultEvent {

    public final int code;
    public final Object data;

    /**
     * Neither value is checked; data may be null.
     */
    public ResultEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
