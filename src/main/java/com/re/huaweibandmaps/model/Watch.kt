/*
 * Describes a selectable watch by model, display name and two integer images. It is Serializable,
 * so it can be stored inside Configuration.
 */
package com.re.huaweibandmaps.model

import java.io.Serializable

class Watch(
    val model: Model,
    val name: String,
    val image: Int,
    val imageFront: Int
) : Serializable {
    enum class Model {
        HONORBAND6,
        HONORBAND5,
        HONORBAND4,
        HONORBAND3,
        HUAWEIBAND3,
        HUAWEIBAND4,
        HUAWEIWATCH,
        HUAWEIWATCHGT,
        HUAWEIWATCHGT2,
        HONORWATCH,
        HUAWEIGT2E,
        HONORMAGICWATCH2,
        HONORWATCHES,
        HONORWATCHGS,
        HUAWEIWATCHFIT,
        HUAWEIBAND6
    }

    /**
     * Equality and hashCode use only model. A watch read back from saved JSON therefore equals the
     * list entry of the same model, even if its name or images differ.
     */
    override fun equals(other: Any?): Boolean {
        return if (Watch::class.java == other?.javaClass) {
            this.model == (other as Watch).model
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.model.hashCode()
    }
}
