package iot.chinamobile.iotchannel.utils

import iot.chinamobile.iotchannel.widget.StepBean

/**
 * 进度条步骤: turns a string-array of step names into StepViewHorizontal steps, where the step at
 * [current] is the current one, those before it are completed and those after it are still to do.
 * The callers use several names for the same conversion.
 */
object StringArrayUtils {

    /**
     * A negative current marks every step as to do; current at or past names.size marks every step
     * completed. For three names with current 1, the steps are completed, current, to do.
     */
    @JvmStatic
    fun toStepList(names: Array<String>, current: Int): List<StepBean> =
        names.mapIndexed { index, name ->
            StepBean(
                name,
                when {
                    index < current -> StepBean.STEP_COMPLETED
                    index == current -> StepBean.STEP_CURRENT
                    else -> StepBean.STEP_UNDO
                }
            )
        }

    @JvmStatic
    fun toSteps(names: Array<String>, current: Int): List<StepBean> = toStepList(names, current)

    @JvmStatic
    fun buildSteps(names: Array<String>, current: Int): List<StepBean> = toStepList(names, current)

    @JvmStatic
    fun pick(names: Array<String>, current: Int): List<StepBean> = toStepList(names, current)

    @JvmStatic
    fun subArray(names: Array<String>, current: Int): List<StepBean> = toStepList(names, current)
}
