/*
 * Builds object pools over androidx Pools that create a new object when the backing pool is empty
 * and run a reset hook on each release. ResettingPool is the wrapper: acquire takes from the
 * delegate or else from the Factory, and release resets the object and returns it to the delegate.
 * For Poolable objects it also sets the StateVerifier's released flag, so checkNotReleased can
 * catch use after release. List pools clear each list before it is stored.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * One shared resetter that ignores its argument, so it can serve any element type.
     */
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override // app.pool.FactoryPools.Resetter
        public void reset(@NonNull Object obj) {
        }
    };

    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(@NonNull T t);
    }

    public interface Factory<T> {
        T create();
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return createPool(pool, factory, getNoOpResetter());
    }

    public static final class ResettingPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> delegate;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override // androidx.core.util.Pools.Pool
        public T acquire() {
            T acquire = this.delegate.acquire();
            // The delegate yields null when it holds nothing, so a new object is made; capacity
            // limits only how many released objects are kept, not how many can be handed out.
            if (acquire == null) {
                acquire = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + acquire.getClass());
                }
            }
            // Both reused and newly created objects are marked not released, so they start in the
            // same state.
            if (acquire instanceof Poolable) {
                ((Poolable) acquire).getStateVerifier().setReleased(false);
            }
            return (T) acquire;
        }

        @Override // androidx.core.util.Pools.Pool
        public boolean release(@NonNull T t) {
            if (t instanceof Poolable) {
                ((Poolable) t).getStateVerifier().setReleased(true);
            }
            // The reset runs before hand-back; if the delegate is full it returns false and drops
            // the object, which has still been marked released and reset.
            this.resetter.reset(t);
            return this.delegate.release(t);
        }
    }

    @NonNull
    public static <T> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @NonNull
    public static <T> Resetter<T> getNoOpResetter() {
        // The same instance is returned for every T through an unchecked cast, which works because
        // reset never touches its argument.
        return (Resetter<T>) noOpResetter;
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int i, @NonNull Factory<T> factory) {
        // A SynchronizedPool of capacity i lets several threads acquire and release.
        return wrapPool(new Pools.SynchronizedPool<>(i), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Default capacity is 20 lists.
        return createListPool(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int i) {
        return createPool(new Pools.SynchronizedPool<>(i), new Factory<List<T>>() {
            @Override
            @NonNull
            public List<T> create() {
                return new ArrayList();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> list) {
                list.clear();
            }
        });
    }
}
