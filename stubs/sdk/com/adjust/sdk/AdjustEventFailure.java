// Stand-in for the Adjust SDK's AdjustEventFailure (an event Adjust's server refused).
// Adjust's server is not here, so none is ever reported.
package com.adjust.sdk;

public class AdjustEventFailure {
}
