/*
 * A children container: a nullable list of InstagramEdgeNode edges.
 */
package com.code.data.model.instagram

class InstagramEdgeChildren {
    val edges: List<InstagramEdgeNode>? = null
}
