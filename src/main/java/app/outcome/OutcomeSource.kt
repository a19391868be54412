/*
 * Holds mutable direct and indirect outcome bodies, either of which may be null.
 */
package app.outcome

class OutcomeSource(var directBody: OutcomeBody?, var indirectBody: OutcomeBody?) {

    override fun toString(): String {
        return "OSOutcomeSource{directBody=$directBody, indirectBody=$indirectBody}"
    }

}
