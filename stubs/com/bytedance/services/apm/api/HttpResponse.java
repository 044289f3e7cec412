// Stand-in for the ByteDance APM SDK's HTTP answer type (com.bytedance.services.apm.api.HttpResponse),
// which the app's NetworkClient interface names as the result of a fetch; no member is used.
package com.bytedance.services.apm.api;

public class HttpResponse {
}
