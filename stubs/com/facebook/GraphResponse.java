// Stand-in for the Facebook SDK's GraphResponse: always without error.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }

    public FacebookException getError() {
        return null;
    }
}
