/*
 * Computes the proxy list a route selector will try. An explicit proxy wins; otherwise the
 * address's ProxySelector decides. A missing host or an empty or null answer falls back to a
 * direct connection.
 */
package app.routing

import java.net.Proxy
import http.HttpUrl
import httputil.HttpUtils

class ProxySelectorTask(
    private val routeSelector: RouteSelector,
    private val proxy: Proxy?,
    private val url: HttpUrl
) : () -> List<Proxy> {

    override fun invoke(): List<Proxy> {
        proxy?.let {
            // 如果请求指定了代理，就用该代理
            return listOf(it)
        }
        val uri = this.url.toUri()
        if (uri.host == null) {
            // host 为空，没有代理
            return HttpUtils.immutableListOf(Proxy.NO_PROXY)
        }
        // 代理选择器
        val proxySelector = routeSelector.address.proxySelector
        // The selector receives the full URI, so it can choose by scheme and host.
        val selectProxies = proxySelector.select(uri)
        // 返回代理节点列表
        if (selectProxies == null || selectProxies.isEmpty()) {
            return HttpUtils.immutableListOf(Proxy.NO_PROXY)
        }
        return HttpUtils.toImmutableList(selectProxies)
    }

}
