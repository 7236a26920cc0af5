package subtle

import points.ExtendedPoint

/**
 * A point kept ready for addition: Y + X, Y - X, Z and 2d * T.
 */
class CachedPoint(
    @JvmField val yPlusX: LongArray,
    @JvmField val yMinusX: LongArray,
    @JvmField val z: LongArray,
    @JvmField val t2d: LongArray
) {

    constructor(e: ExtendedPoint) : this(LongArray(10), LongArray(10), (e.xyz.third as LongArray).copyOf(), LongArray(10)) {
        val x = e.xyz.first as LongArray
        val y = e.xyz.second as LongArray
        Ed25519Math.add(yPlusX, y, x)
        Ed25519Math.sub(yMinusX, y, x)
        Ed25519Math.mult(t2d, e.t, Ed25519Constants.D2)
    }
}
