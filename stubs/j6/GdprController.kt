/*
 * Stand-in for the ad networks' consent (GDPR) controller. No consent form is shown and no
 * consent is stored: the ad stand-ins serve nothing whatever it says.
 */
package j6

class GdprController
