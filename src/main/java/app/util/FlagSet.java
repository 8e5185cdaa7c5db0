/*
 * Holds a set of MemberKind flags and an int state. It turns them into a bit mask, merges another
 * FlagSet into this one, and switches the state between State.ENABLED and State.DISABLED.
 * mergeFrom copies the other set's flags and then calls updateState with whether the other set was
 * ENABLED, so a merge can also rewrite state. Each method steps through small branch variables
 * inside while loops and updates the two shared static counters on the way. The counters only
 * choose which route runs, and every route ends with the same result.
 */
package app.util;

import java.util.EnumSet;
import java.util.Iterator;

public final class FlagSet {
    /**
     * Набор установленных флагов-признаков.
     */
    public EnumSet<MemberKind> flags = EnumSet.noneOf(MemberKind.class);

    /**
     * Текущее состояние набора.
     */
    public int state = State.INITIAL;

    // Счётчики, от которых зависит лишь выбор переходов внутри методов, но не их результат.
    public static int tempState = 1;
    /**
     * The counters start at 1 and 0 and are only assigned a non-negative sum mod 128, so both stay
     * in 0..127. Being static, they are shared by every FlagSet instance.
     */
    public static int tempCounter;

    /**
     * Собирает битовую маску: к {@code mask} добавляются старший бит, если набор флагов
     * не пуст, бит 30 при состоянии {@link State#ENABLED} и бит {@code 29 - ordinal()}
     * для каждого флага.
     *
     * @param mask исходная маска
     * @return итоговое значение битовой маски
     */
    public final int toBitmask(int mask) {
        // A non-empty flag set takes branch 48, which sets bit 31. An empty set goes through
        // branch 34 and leaves mask untouched.
        int branch = 0;
        int pending;
        if (flags.isEmpty()) {
            pending = 1;
        } else {
            branch = 48;
            pending = 0;
        }
        int step;
        while (true) {
            if (pending != 0) {
                branch = 34;
                pending = 0;
                continue;
            }
            if (branch == 34) {
                int counter = FlagSet.tempState;
                // ((c | k) << 1) - (c ^ k) equals c + k, so tempCounter becomes tempState + 0x59
                // mod 128. Only the counter changes here.
                step = ((counter | 0x59) << 1) - (counter ^ 0x59);
                FlagSet.tempCounter = step % 128;
                break;
            }
            if (branch != 48) {
                pending = 1;
                continue;
            }
            // (a & b) | (a ^ b) equals a | b, so this sets bit 31 whatever mask held. For example,
            // 0x00000001 becomes 0x80000001.
            mask = mask & 0x80000000 | mask ^ 0x80000000;
            int counter = FlagSet.tempCounter;
            step = ((counter | 0x11) << 1) - (counter ^ 0x11);
            FlagSet.tempState = step % 128;
            break;
        }
        int stepParity = step % 2;
        // enabled becomes 1 only when state equals State.ENABLED, through branch 46. Any other
        // state reaches branch 34 and gives 0.
        int stateBranch = 0;
        int statePending;
        if (state == State.ENABLED) {
            statePending = 1;
        } else {
            stateBranch = 34;
            statePending = 0;
        }
        int enabled;
        while (true) {
            if (statePending != 0) {
                stateBranch = 46;
                statePending = 0;
                continue;
            }
            if (stateBranch == 34) {
                enabled = 0;
                break;
            }
            if (stateBranch == 46) {
                enabled = 1;
                break;
            }
            statePending = 1;
        }
        // When enabled is set, the loop enters branch 90, which ORs in bit 30. Otherwise the first
        // pass falls to the bottom, sets branch 12 and loops again, and branch 12 leaves mask
        // unchanged.
        int maskBranch = 0;
        int maskPending;
        if (enabled != 0) {
            maskBranch = 90;
            maskPending = 1;
        } else {
            maskPending = 0;
        }
        // Example: mask 0, state ENABLED and flags with ordinals 0 and 2 give 0x80000000 |
        // 0x40000000 | 0x20000000 | 0x08000000 = 0xE8000000.
        while (true) {
            if (maskPending != 0) {
                int result;
                Iterator<MemberKind> iterator;
                prepared: {
                    int flipped;
                    int kept;
                    combined: {
                        int bit;
                        if (maskBranch != 12) {
                            if (maskBranch != 90) {
                                maskPending = 0;
                                continue;
                            }
                            // tempCounter + 113 and then + 5, both mod 128, only choose between
                            // branches 70 and 24.
                            int sum = FlagSet.tempCounter + 113;
                            int next = FlagSet.tempState = sum % 128;
                            int sumParity = sum % 2;
                            int nextSum = next + 5;
                            FlagSet.tempCounter = nextSum % 128;
                            int innerBranch = 0;
                            int innerPending;
                            // An odd sum takes branch 70 and computes (mask & 0x40000000) | (mask
                            // ^ 0x40000000). An even sum takes branch 24 and falls to mask & bit |
                            // mask ^ bit with the same bit. Both equal mask | 0x40000000.
                            if (nextSum % 2 != 0) {
                                innerBranch = 70;
                                innerPending = 1;
                            } else {
                                innerPending = 0;
                            }
                            while (true) {
                                if (innerPending != 0) {
                                    bit = 1073741824;
                                    if (innerBranch != 24) {
                                        if (innerBranch != 70) {
                                            innerPending = 0;
                                            continue;
                                        }
                                        flipped = mask ^ 0x40000000;
                                        kept = mask & 0x40000000;
                                        break combined;
                                    }
                                    break;
                                }
                                innerBranch = 24;
                                innerPending = 1;
                            }
                        } else {
                            int counter = FlagSet.tempState;
                            // (c ^ k) + ((c & k) << 1) is c + k. The parity only picks between two
                            // routes that both leave mask unchanged: one uses bit 0, the other
                            // uses kept 0 and flipped equal to mask.
                            int sum = (counter ^ 0x57) + ((counter & 0x57) << 1);
                            FlagSet.tempCounter = sum % 128;
                            int innerBranch = 0;
                            int innerPending;
                            if (sum % 2 != 0) {
                                innerPending = 1;
                            } else {
                                innerBranch = 1;
                                innerPending = 0;
                            }
                            while (true) {
                                if (innerPending != 0) {
                                    innerBranch = 0;
                                    innerPending = 0;
                                    continue;
                                }
                                if (innerBranch != 0) {
                                    if (innerBranch != 1) {
                                        innerPending = 1;
                                        continue;
                                    }
                                    bit = 0;
                                    break;
                                }
                                flipped = mask ^ 0;
                                kept = mask & 0;
                                break combined;
                            }
                        }
                        result = mask & bit | mask ^ bit;
                        iterator = flags.iterator();
                        int counter = FlagSet.tempCounter;
                        int sum = ((counter | 0x25) << 1) - (counter ^ 0x25);
                        FlagSet.tempState = sum % 128;
                        int sumParity = sum % 2;
                        break prepared;
                    }
                    result = kept | flipped;
                    iterator = flags.iterator();
                }
                // Для каждого флага ставится бит (29 - ordinal).
                nextFlag:
                while (true) {
                    // Each pass of nextFlag checks hasNext again. An exhausted iterator goes to
                    // branch 78 and returns result, so an empty set returns the mask as it stood
                    // after the two marker bits.
                    int loopBranch = 0;
                    int loopPending;
                    if (iterator.hasNext()) {
                        loopBranch = 99;
                        loopPending = 1;
                    } else {
                        loopPending = 0;
                    }
                    while (true) {
                        if (loopPending != 0) {
                            if (loopBranch != 78) {
                                if (loopBranch != 99) {
                                    loopPending = 0;
                                    continue;
                                }
                                while (true) {
                                    int negatedOrdinal = -iterator.next().ordinal();
                                    // (n ^ 0x1d) + ((n & 0x1d) << 1) is n + 29, so with n =
                                    // -ordinal the shift is 29 - ordinal: ordinal 0 sets bit 29
                                    // and ordinal 3 sets bit 26. Java keeps only the low five bits
                                    // of an int shift count, so ordinal 30 shifts by 31 and
                                    // ordinal 31 by 30.
                                    int flagBit = 1 << ((negatedOrdinal ^ 0x1d) + ((negatedOrdinal & 0x1d) << 1));
                                    // This uses the same OR identity, so setting a bit that is
                                    // already set has no further effect.
                                    result = result & flagBit | result ^ flagBit;
                                    int sum = FlagSet.tempState + 91;
                                    FlagSet.tempCounter = sum % 128;
                                    int nextBranch = 0;
                                    int nextPending;
                                    // An odd sum goes through branch 59 to the hasNext check just
                                    // below. An even sum takes branch 92 and continues nextFlag,
                                    // which makes the same check at the top. Either way each
                                    // element is visited once.
                                    if (sum % 2 != 0) {
                                        nextPending = 1;
                                    } else {
                                        nextBranch = 92;
                                        nextPending = 0;
                                    }
                                    while (true) {
                                        if (nextPending != 0) {
                                            nextBranch = 59;
                                            nextPending = 0;
                                            continue;
                                        }
                                        if (nextBranch == 59) {
                                            break;
                                        }
                                        if (nextBranch == 92) {
                                            continue nextFlag;
                                        }
                                        nextPending = 1;
                                    }
                                    int moreBranch = 0;
                                    int morePending;
                                    // If more elements remain, branch 1 breaks back into the
                                    // per-element loop. If none remain, branch 0 returns result.
                                    if (iterator.hasNext()) {
                                        moreBranch = 1;
                                        morePending = 1;
                                    } else {
                                        morePending = 0;
                                    }
                                    while (true) {
                                        if (morePending != 0) {
                                            if (moreBranch != 0) {
                                                if (moreBranch != 1) {
                                                    morePending = 0;
                                                    continue;
                                                }
                                                break;
                                            }
                                            return result;
                                        }
                                        moreBranch = 0;
                                        morePending = 1;
                                    }
                                }
                            }
                            return result;
                        }
                        loopBranch = 78;
                        loopPending = 1;
                    }
                }
            }
            maskBranch = 12;
            maskPending = 1;
        }
    }

    /**
     * Объединяет текущий набор флагов с флагами из другого {@link FlagSet}
     * и обновляет состояние ({@code state}).
     *
     * <p>Если набор флагов {@code other} пуст, ничего не меняется. Иначе флаги добавляются,
     * а {@link #updateState(boolean)} получает {@code true}, если {@code other} находится
     * в состоянии {@link State#ENABLED}.</p>
     *
     * @param other другой набор флагов
     */
    public final void mergeFrom(FlagSet other) {
        // An empty other set returns before anything changes: flags and state stay as they are and
        // updateState is not called.
        boolean empty = other.flags.isEmpty();
        boolean enable = false;
        int branch;
        if (!empty) {
            branch = 0;
        } else {
            branch = 68;
        }
        int hasFlags;
        while (true) {
            if (branch == 0) {
                int counter = FlagSet.tempCounter;
                // This stores tempCounter + 0x43 mod 128 into tempState. The parity only sets
                // parityBranch, and the for loop never iterates because parityBranch is always 80
                // or 89.
                int sum = ((counter | 0x43) << 1) - (counter ^ 0x43);
                FlagSet.tempState = sum % 128;
                int parityBranch;
                if (sum % 2 == 0) {
                    parityBranch = 80;
                } else {
                    parityBranch = 89;
                }
                for (; parityBranch != 80 && parityBranch != 89; parityBranch = 89) {}
                hasFlags = 1;
                break;
            }
            if (branch == 68) {
                hasFlags = 0;
                break;
            }
            branch = 68;
        }
        // hasFlags 0 reaches exit 1 and returns. hasFlags 1 skips the if, and the while breaks at
        // once with exit 0, continuing to the merge.
        checked: {
            if (hasFlags == 0) {
                int exit = 1;
                if (exit == 0) {
                    break checked;
                }
                if (exit == 1) {
                    return;
                }
            }
            while (true) {
                int exit = 0;
                if (exit == 0) {
                    break;
                }
                if (exit == 1) {
                    return;
                }
            }
        }
        int sum = FlagSet.tempState + 107;
        FlagSet.tempCounter = sum % 128;
        int sumParity = sum % 2;
        // addAll is a set union, so a flag already present is not added a second time.
        flags.addAll(other.flags);
        int stateBranch;
        // other.state decides the argument: ENABLED leads through branch 87 to updateState(true),
        // and any other state leads through branch 29 to updateState(false).
        if (other.state == State.ENABLED) {
            stateBranch = 87;
        } else {
            stateBranch = 29;
        }
        while (true) {
            decided: {
                if (stateBranch == 29) {
                    // tempCounter becomes tempState + 0x53 mod 128. Both parities leave the
                    // decided block with enable still false, so the call after the block passes
                    // false.
                    int counter = FlagSet.tempState;
                    int next = ((counter | 0x53) << 1) - (counter ^ 0x53);
                    FlagSet.tempCounter = next % 128;
                    if (next % 2 == 0) {
                        int marker = 43;
                        if (marker == 43 || marker == 45) {
                            break decided;
                        }
                    }
                    int marker;
                    do {
                        marker = 45;
                    } while (marker != 43 && marker != 45);
                } else {
                    if (stateBranch != 87) {
                        stateBranch = 29;
                        continue;
                    }
                    // (c & k) + (c | k) is also c + k. Even parity breaks out of flip, sets enable
                    // and reaches the shared updateState(enable). Odd parity calls
                    // updateState(true) directly and breaks out of the loop, so updateState runs
                    // exactly once on either path.
                    int counter = FlagSet.tempState;
                    int next = (counter & 0x6d) + (counter | 0x6d);
                    FlagSet.tempCounter = next % 128;
                    flip: {
                        if (next % 2 == 0) {
                            if (!enable) {
                                break flip;
                            }
                            if (enable) {
                                updateState(true);
                                break;
                            }
                        }
                        int marker;
                        do {
                            marker = 1;
                            if (marker == 0) {
                                break flip;
                            }
                        } while (marker != 1);
                        updateState(true);
                        break;
                    }
                    enable = true;
                }
            }
            updateState(enable);
            break;
        }
    }

    /**
     * Для состояний, которым таблица переходов сопоставляет 1 или 2, ставит
     * {@link State#ENABLED} при {@code enable} и {@link State#DISABLED} иначе.
     */
    public final void updateState(boolean enable) {
        // mapping comes from StateSwitchMap and is indexed by state. Only entries 1 and 2 change
        // state; any other value leaves it as it is.
        int[] mapping = StateSwitchMap.mapping;
        // ~c is -c - 1 and c & ~0 is c, so the index is -c - 1 + 2c = c - 1. state must therefore
        // lie between 1 and mapping.length, or the array access throws.
        int current = this.state;
        // индекс равен current - 1
        switch (mapping[~current + ((current & ~0) << 1)]) {
            case 1:
            case 2:
                {
                    int next;
                    chosen: {
                        useDisabled: {
                            useEnabled: {
                                // Cases 1 and 2 behave alike. false breaks to useDisabled and
                                // picks State.DISABLED. true leaves the marker loop, sets
                                // tempCounter to tempState + 57 mod 128, and picks State.ENABLED.
                                if (!enable) {
                                    int marker = 0;
                                    if (marker == 0) {
                                        break useDisabled;
                                    }
                                    if (marker == 1) {
                                        break useEnabled;
                                    }
                                }
                                int marker;
                                do {
                                    marker = 1;
                                    if (marker == 0) {
                                        break useDisabled;
                                    }
                                } while (marker != 1);
                            }
                            int sum = tempState + 58 - 1;
                            tempCounter = sum % 128;
                            int parityBranch;
                            if (sum % 2 != 0) {
                                parityBranch = 55;
                            } else {
                                parityBranch = 35;
                            }
                            for (; parityBranch != 35 && parityBranch != 55; parityBranch = 35) {}
                            next = State.ENABLED;
                            break chosen;
                        }
                        next = State.DISABLED;
                    }
                    this.state = next;
                    break;
                }
            default:
                break;
        }
    }
}
