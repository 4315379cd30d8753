package kotlin.jvm.internal

private class a<T>(array: Array<T>) : Iterator<T> {
    private var a = 0
    private val b: Array<T> = array

    override fun hasNext(): Boolean {
        return a < b.size
    }

    override fun next(): T {
        return try {
            b[a++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Restores the index so hasNext stays false afterwards.
            a--
            throw NoSuchElementException(e.message)
        }
    }

}
