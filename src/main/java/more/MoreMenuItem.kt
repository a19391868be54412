/*
 * One more-menu row; url and viewType stay out of data-class equality.
 */
package more

data class MoreMenuItem(
    var title: String?,
    var titleRes: Int,
    var iconRes: Int,
    var subtitle: String? = null
) {

    companion object

    var url: String? = null

    var viewType = 1

}
