/*
 * Stand-in for the platform's Google Play services that need an account and a store (sign-in,
 * in-app review). Nobody is signed in and nothing is shown.
 */
package platform

class PlatformServices
