/*
 * Immutable two-value holder with value-based equality, used to return the
 * end-of-central-directory buffer together with its file offset.
 */
package com.zennora.openapi.common;

public final class Pair<A, B> {
    /**
     * Package-private so callers in this package read first and second directly; instances come
     * only from of().
     */
    final A first;
    final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Combines both hashes with the 31-multiplier scheme, counting null as 0, so equal pairs hash
     * alike.
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.first == null ? 0 : this.first.hashCode());
        result = 31 * result + (this.second == null ? 0 : this.second.hashCode());
        return result;
    }

    /**
     * Two pairs are equal when they have the same class and each component is either equal or null
     * on both sides.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Pair<?, ?> other = (Pair) obj;
            if (this.first == null) {
                if (other.first != null) {
                    return false;
                }
            } else if (!this.first.equals(other.first)) {
                return false;
            }

            if (this.second == null) {
                if (other.second != null) {
                    return false;
                }
            } else if (!this.second.equals(other.second)) {
                return false;
            }

            return true;
        }
    }

    public static <A,B> Pair<A, B> of(A left, B right) {
        return new Pair<>(left, right);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("first = ").append(this.first).append(" , second = ").append(this.second);
        return sb.toString();
    }
}
