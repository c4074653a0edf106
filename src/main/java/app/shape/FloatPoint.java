package app.shape;

public final class FloatPoint {
    public float x;
    public float y;

    ///
    /// Compares this instance with the specified object and indicates
    /// if they are equal. In order to return true, the specified object
    /// must be an instance of this class and have the same coordinates.
    ///
    /// @param object the object to compare this point with
    /// @return true if the specified object is equal to this point
    ///
    @Override
    public final boolean equals(Object object) {
        if (object instanceof FloatPoint) {
            FloatPoint other = (FloatPoint)object;
            float otherX = other.x;
            // This is plain float ==. A NaN coordinate never matches, and 0.0F matches -0.0F.
            if (this.x == otherX) {
                float thisY = this.y;
                float otherY = other.y;
                if (thisY == otherY) {
                    return true;
                }
            }
        }

        return false;
    }
}
