/*
 * Supplies a fixed PayloadProvider whose values are compiled into the class. getToken returns an
 * empty string and getPayload returns one constant encoded string. prefetch and release do
 * nothing. Nothing is fetched or held, so instances keep no state and the methods can be called in
 * any order.
 */
package app.media2

/**
 * The class holds no fields, so any two instances give identical results.
 */
class StaticTokenSourceA : PayloadProvider {

    /**
     * The token is always the empty string. A caller that needs a token gets nothing usable from
     * this source.
     */
    override fun getToken(): String {
        return ""
    }

    /**
     * The payload is the same constant on every call and is never fetched or changed. It is
     * returned exactly as stored.
     */
    override fun getPayload(): String =
        "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5oz7zF6r1EE9pX25vdamG135PR/ja8q2AMeyrZLMK1mRvZlQALiyKfZMNZjrIYeNCwJlkRcdp/kAPYnsMritVAsHmOLHcSnQN9NJtBbSwUc0pNoXOn6XZO0j4ceHnwM+dWm12/iIzQcvFVLfI7ZJs68sKBgUrXqY3k0owNpfL2/4KfByexUAzBgaSR5idP5n/ilEWlUkyBPzvK+aglmsFqL5M+xOXr2I5WW5dwZYH/8MARMmjze2wSDBfSSSE1vnzGkYFAyM6NmiNGy0iAYSk+pbmGMJ81BzPzm2ILI2C+TJk1gZUrCUN3hjWedXZRj4tTdpOi57zw490q0HB1fLjVzeoHmZB3SAicX0N/jSmdE3hUc9GobX9Xugbl2pb7xhQqPeAtSln9K4jnpp1erHCuqyYowal34cqATYnxoGJsL52pyjFvCgKwhEpaEXIDu/7vjpHcQkTW97EScMObjQeRIVqQRnDbv+j6F/q/ifa3xaQlCV6G8KBEMRp3d9/pONN4CEkeXP5HbyYnW64xvH6y4ZgTolOubz7zhf0QmTiTjfoe9+j3LPA1WP1u3VsPNODYnnUoQrBdm4cEqgdAZYwI9ZShNeblgUzALFb6hDtMgquo/nlGGy3QW8wlL68EVRtysQ0HI9yS+ZWTzhnI7wurb9o6cKfke8pm6a+N82alW3fpXi96Fh+QxCYU4NkM/LA0h5f4Cipfg1b5WX8f8uz7Ue1o4sg5JSZgssx4ZCPH45eoa3zioSCZfJ3ZHsm/nHeok1rnBh8UYQCv61Bubh/drhii991ckElxFJ1KVoRnUNhbXhfa6wWcUhb+7BL3SyWw5A6oCRMhTTm8vueKHotY3AdZH3gq1tXaz+zjLMKNuekNHvyUY4H5tHhviqf9CoCOnaRVHdZCWGqwciw8rdGh0Zxl6OMXQ3nEFfo02rwic7xSzKwn+SPCF5hael616k7ZHTpNNWzQBsCoTZzWcG1JAcWa5MrvLlTd+oQZIMX7Vqp49XEOSxAdD4A2Y1e2+g1TfOVz+zIwfL5GzmL3CkfJ6kwv0pATnEHEqzAlpPXegG01hFGLFCptyXUEEFTO7hxfjwt9YcoQaorLLJ9Eb4uRULaQNvEFy/nV5QRWFrOjzM9BNMldC+UCxykelWd3gRmmRDiWxi32qvRLB83x6hsR9oW+RAx6RHNvDH2dV0PjBS3vV5+EM1lfv72MdU2FgeVbKkNEFRrbes8AuWsZRCcgGJZWJPwsBT2J/IYMQzZTjjYTffTaGZVRgPAiZkYeyeZtr4UExBc+5aC7LNht6PoLHrWpyttAWdcwj7BHntqk0+W99SCkGVCOjz2eond6ZQeEHoE+e6IegBhvm6h1S7wOIEn+dpALP4uPI6Ux+pPomYEH/SKScFFEc2rvGWNXSgeEICXOkknPIuLy4xMbVSrsZJFwhZZkNZEqVCpSeSw/u5Dutmiz7/ecitV53XYabfw6SQp06AQD1iktQcbnw0YgZMPMYWj2pH/pNXuLdt+0Ry0I1bid+pKK+55F9uScCigbXsbA3D23+dIJwhuIg3g2NvTvyG42Rw+NxdiyPtdxQPkfneFHCkqvDVh9f6TMqnv2kLhmkod+VX2dT/4okYx1LaD7S0VyRLx8X1vqE0I8xsGDFwgtLfdBpcQqGrWIrxfiluMe/aU4o8MfVdHE477NH9h77D6uFa0b/ZceCNR/ZvRARM6piQ+r4tUnIpORYfrDgm+d2fJ2S1oW+OwAwcwicRpnOovMXZS/Dd0vIqzRP1xQhAL+sBhP87YrqRcYI7yNi0+OjmcDN05aPZl9rymXOi2z7cRbO2lO6wx/DwkLWanI4sTaZUKAtT1s36NnQuN9o6z0VdfE4xFOxEPjyKt3twBVFeeWyld+McrnlGtDtRqv9Wo0fa4ipSuOqKRoChdqHHYdsgi32W121EtuSHfn0xRVpgbeY22uQLEdiuWl5hFjQ2L4q9LO8RqSPGPNa0OB3O933MLPlVwdEwubF2gj7pJDUZVzUfnaaN7ch9UCEZZ1KW4c7SC0fgvxY4CtObkrxPr+Q7mIzjyB37AzVdX9UldIfWNErINKAO7fLPkcKtrUno1bVx43GVSwkHL4wPGRsu+zd+aPoEDcaokC/9NJL//I7rvdEmMWnmlPIwB30oEtonwkXKL6XI0rY1r+gtQ="

    /**
     * There is nothing to load ahead of time, so this is a no-op.
     */
    override fun prefetch() = Unit

    /**
     * No resources are held, so releasing does nothing. getToken and getPayload keep working after
     * this call.
     */
    override fun release() = Unit

}
