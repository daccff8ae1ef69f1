// Stand-in for Google UMP's ConsentRequestParameters, used because the real SDK is a proprietary
// consent service that is not available here.
package com.google.android.ump

/** Parameters of a consent update; they carry nothing. */
class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
