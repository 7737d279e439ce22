// Stand-in for the Adjust SDK's AdjustSessionSuccess (a session Adjust's server accepted).
// Adjust's server is not here, so none is ever reported.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
