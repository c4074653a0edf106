// Stand-in for the chart library's index-to-object list (renamed util.ObjectList): a list that
// grows as indices are set, with null for indices never set.
package util;

import java.util.Arrays;

public class ObjectList {
    public Object[] objects;
    /** One past the highest index set. */
    public int size;

    public ObjectList() {
        this(8);
    }

    public ObjectList(int initialCapacity) {
        objects = new Object[Math.max(1, initialCapacity)];
    }

    public final Object get(int index) {
        return index >= 0 && index < size ? objects[index] : null;
    }

    public final void put(int index, Object object) {
        if (index < 0) {
            throw new IllegalArgumentException("Requires index >= 0.");
        }
        if (index >= objects.length) {
            objects = Arrays.copyOf(objects, Math.max(index + 1, objects.length * 2));
        }
        objects[index] = object;
        size = Math.max(size, index + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ObjectList)) {
            return false;
        }
        ObjectList that = (ObjectList) obj;
        return size == that.size && Arrays.equals(Arrays.copyOf(objects, size), Arrays.copyOf(that.objects, size));
    }

    @Override
    public int hashCode() {
        return size;
    }
}
