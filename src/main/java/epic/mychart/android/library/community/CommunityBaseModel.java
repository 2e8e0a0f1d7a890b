/*
 * Empty abstract base type for community models, declaring no members.
 */
package epic.mychart.android.library.community;

public abstract class CommunityBaseModel {}
