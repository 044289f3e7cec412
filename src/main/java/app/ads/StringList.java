/*
 * Wrapper around a public, mutable list of strings, which AdManager takes as its configuration.
 */
package app.ads;

import java.util.List;

public class StringList 
{
    public List<String> values;
}
