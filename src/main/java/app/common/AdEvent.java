/*
 * Enumerates six ad events; getAll returns a fresh array of them in declaration order.
 */
package app.common;

public enum AdEvent {
    init,
    request,
    response,
    show,
    end,
    exit;

    public static AdEvent[] getAll(){
        return new AdEvent[]{init, request, response, show, end, exit};
    }
}
