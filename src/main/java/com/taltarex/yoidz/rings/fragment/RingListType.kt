/*
 * Captures the generic type ArrayList<RingEntity> so Gson can build ring lists.
 */
package com.taltarex.yoidz.rings.fragment

import com.google.gson.reflect.TypeToken
import com.taltarex.yoidz.rings.entity.RingEntity

internal class RingListType : TypeToken<ArrayList<RingEntity>>()
