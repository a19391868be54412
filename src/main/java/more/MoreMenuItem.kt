package more

data class MoreMenuItem(
    var title: String,
    var iconRes: Int,
    var labelRes: Int,
    var subtitle: String
) {

    companion object

    /**
     * Declared in the body, so url and viewType are left out of equals, hashCode, copy and
     * toString.
     */
    var url: String? = null

    var viewType = 1

}
