/*
 * Holds route-selection state for one address. The proxy list is computed once at construction,
 * and hasNext reports whether unused proxies or postponed routes remain. Selection walks a fixed
 * list of routes in order.
 */
package app.routing

import java.net.InetSocketAddress
import java.net.Proxy
import http.Address
import http.Call
import http.EventListener
import http.Route

class RouteSelector(
    val address: Address,
    val routeDatabase: RouteDatabase,
    val call: Call,
    val eventListener: EventListener
) {

    // 代理节点
    var proxies: List<Proxy> = emptyList()
    // 套接字地址
    var inetSocketAddresses: List<InetSocketAddress> = emptyList()

    // 暂缓路由
    val postponedRoutes = ArrayList<Route>()

    var nextProxyIndex: Int = 0

    /**
     * Runs after the property initializers above, so the task can read address, and its result
     * replaces the empty default list.
     */
    init {
        val url = address.url
        val proxy = address.proxy
        val selectorTask = ProxySelectorTask(this, proxy, url)
        proxies = selectorTask.invoke()
    }

    /**
     * 是否有下一条路由可用
     */
    operator fun hasNext(): Boolean {
        return hasNextProxy() || postponedRoutes.isNotEmpty()
    }

    fun hasNextProxy(): Boolean {
        return nextProxyIndex < proxies.size
    }

    /* 路由选择内部类，代表已选出的一组路由 */
    class Selection(
        val routes: List<Route>
    ) {

        // 下一个路由
        var nextIndex: Int = 0

        operator fun hasNext(): Boolean {
            return nextIndex < routes.size
        }

        operator fun next(): Route {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            // The post-increment returns the current route, then advances; with two routes, the
            // third call throws.
            return routes[nextIndex++]
        }

    }

}
