package collection;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the iterable map of androidx.arch.core (SafeIterableMap) under the name the code uses;
 * entryIterator() walks its entries, taking in those added while walking. Hands on to SafeIterableMap.
 */
public class IterableMap<K, V> extends SafeIterableMap<K, V>
{
    public EntryIterator entryIterator()
    {
        return new EntryIterator(iteratorWithAdditions());
    }

    /** Iterator over the map's entries. */
    public final class EntryIterator implements Iterator<Map.Entry<K, V>>
    {
        private final Iterator<Map.Entry<K, V>> entries;

        EntryIterator(Iterator<Map.Entry<K, V>> entries)
        {
            this.entries = entries;
        }

        @Override
        public boolean hasNext()
        {
            return entries.hasNext();
        }

        @Override
        public Map.Entry<K, V> next()
        {
            return entries.next();
        }
    }
}
