package requests;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Made as an anonymous subclass, so that its type arguments (a view model's parameter and result
 * types) stay readable at run time.
 */
public abstract class TypeToken<Param, Result> {

    public final Type paramType;
    public final Type resultType;

    protected TypeToken() {
        // Needs a direct subclass that names both arguments, e.g. new TypeToken<String, Integer>()
        // {}; a raw subclass throws ClassCastException.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        paramType = types[0];
        resultType = types[1];
    }
}
