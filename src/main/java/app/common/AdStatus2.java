/*
 * Enumerates four ad statuses; getAll returns a fresh array of them in declaration order.
 */
package app.common;

public enum AdStatus2 {
    init,
    start,
    timeout,
    success;

    public static AdStatus2[] getAll(){
        return new AdStatus2[]{init, start, timeout, success};
    }
}
