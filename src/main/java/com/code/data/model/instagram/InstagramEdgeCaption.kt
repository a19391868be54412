/*
 * A caption as a nullable list of edges, each wrapping an optional node that holds the caption's
 * text.
 */
package com.code.data.model.instagram

class InstagramEdgeCaption {
    val edges: List<Edge>? = null

    class Edge {
        val node: Node? = null
    }

    class Node {
        val text: String? = null
    }
}
