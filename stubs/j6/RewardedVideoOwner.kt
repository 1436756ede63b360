/*
 * Stand-in for the owner of rewarded video ads (AdMob, Huawei Ads, myTarget), whose SDKs are not
 * served here and reach no ad server. It serves nothing: every request ends in "no fill".
 */
package j6

class RewardedVideoOwner(private val slotId: String, private val gdprController: GdprController?)
