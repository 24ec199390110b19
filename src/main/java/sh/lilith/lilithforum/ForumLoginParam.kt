package sh.lilith.lilithforum

/**
 * The player the forum logs in: the SDK's app and user, the game's role, the forum environment
 * and the language. The token is left out of toString, which is logged.
 */
class ForumLoginParam(
    val appId: String?,
    val appUid: String?,
    val appToken: String?,
    val envId: String?,
    val roleId: Long,
    val locale: String?,
    val isFarLight: Boolean = false,
) {
    override fun toString() =
        "ForumLoginParam(appId=$appId, appUid=$appUid, envId=$envId, roleId=$roleId, locale=$locale, isFarLight=$isFarLight)"
}
