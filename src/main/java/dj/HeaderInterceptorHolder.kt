package dj

import android.os.Build
import okhttp3.Interceptor

/** The interceptor that puts the app's common headers on the requests of the intercepted client. */
object HeaderInterceptorHolder {

    @JvmStatic
    fun provideInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .header("Charset", "UTF-8")
            .header("os", "Android")
            .header("model", Build.MODEL ?: "")
            .build()
        chain.proceed(request)
    }
}
