package com.galtenor.kxqp.util.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Sends String bodies as plain text and reads String answers as their text; other types are left
 * to the next converter (Gson).
 */
public class StringConverterFactory extends Converter.Factory {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit ask the next factory; this one must come before Gson, which
        // accepts String as well.
        if (type != String.class) {
            return null;
        }
        // string() reads the whole body into memory and closes it.
        return ResponseBody::string;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        // TEXT carries the charset, so the body is encoded as UTF-8.
        return (Converter<String, RequestBody>) value -> RequestBody.create(TEXT, value);
    }
}
