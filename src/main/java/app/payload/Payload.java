/*
 * Data holder for a response, keeping the status code, header map and raw body exactly as they
 * were passed in.
 */
package app.payload;

import java.util.Map;

public class Payload
{
    public int code;
    public Map<String, String> headers;
    public byte[] body;

    public Payload(int code, Map<String, String> headers, byte[] body) 
    {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }
}
