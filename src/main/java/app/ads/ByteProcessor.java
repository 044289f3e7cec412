/*
 * Single-method transform that maps one byte array to another.
 */
package app.ads;

public interface ByteProcessor 
{
    byte[] transformBytes(byte[] input);
}
