// Stand-in for the Tapdaq ad SDK's ad kinds, which is not rebuilt here: the app only passes it on.
package com.tapdaq.sdk;

public enum CreativeType {
}
