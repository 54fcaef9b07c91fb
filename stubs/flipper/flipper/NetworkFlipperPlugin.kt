// Stand-in for Flipper's network plugin until the start-up work decides on Flipper: ApiClient takes
// one and calls none of its members, so it holds nothing.
package flipper

class NetworkFlipperPlugin
