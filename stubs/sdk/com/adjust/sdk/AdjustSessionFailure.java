// Stand-in for the Adjust SDK's AdjustSessionFailure (a session Adjust's server refused).
// Adjust's server is not here, so none is ever reported.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
