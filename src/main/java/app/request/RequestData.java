/*
 * Data holder for an outgoing request, keeping the URL, header map and body bytes exactly as they
 * were passed in.
 */
package app.request;

import java.util.Map;

public class RequestData 
{
    public Map<String, String> headers;
    public byte[] body;
    public String url;

    public RequestData(String url, Map<String, String> headers, byte[] body) 
    {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
