package points

import app.core.CoreManager
import app.holder.DataHolder
import subtle.Ed25519Math

/**
 * A curve point in extended coordinates (X:Y:Z:T) with x = X/Z, y = Y/Z and x*y = T/Z. xyz is a
 * type-25 CoreManager holding X, Y and Z.
 */
class ExtendedPoint {

    @JvmField
    val xyz: CoreManager

    @JvmField
    val t: LongArray

    constructor(xyz: CoreManager, t: LongArray, type: Int, flag: Boolean) {
        this.xyz = xyz
        this.t = t
    }

    /** New arrays holding the completed point p converted as in fromPartial. */
    constructor(p: DataHolder) : this(22) {
        fromPartial(this, p)
    }

    constructor(type: Int) {
        xyz = CoreManager(25)
        t = LongArray(10)
    }

    companion object {

        /**
         * Converts the completed point p (value = X, Y, Z; next = T) into out: X*T, Y*Z, Z*T, X*Y.
         */
        @JvmStatic
        fun fromPartial(out: ExtendedPoint, p: DataHolder): ExtendedPoint {
            val xyz = p.value as CoreManager
            val x = xyz.first as LongArray
            val y = xyz.second as LongArray
            val z = xyz.third as LongArray
            val t = p.next as LongArray
            Ed25519Math.mult(out.xyz.first as LongArray, x, t)
            Ed25519Math.mult(out.xyz.second as LongArray, y, z)
            Ed25519Math.mult(out.xyz.third as LongArray, z, t)
            Ed25519Math.mult(out.t, x, y)
            return out
        }
    }
}
