/*
 * Holds the pass/fail results of several app diagnostics and an error string. toLog serializes
 * them to JSON, and toViews turns each failed check into an inflated problem-and-solution row.
 */
package com.re.huaweibandmaps.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.re.huaweibandmaps.R

class AppTest(@Transient var context: Context) {
    var isAppActive = false
    var mapsNotificationIsOn = false
    var mapsNotificationIsParsable = false
    var unitOfMeasure = false
    var notificationTest = false

    var error = ""

    @Transient
    val inflater = LayoutInflater.from(context)

    private fun getView(problem: Int, solution:Int): View {

        // The row is inflated with a null root, so it is returned unattached for the caller to
        // add.
        val layout = inflater.inflate(R.layout.problem_solver_line_result, null)

        layout.findViewById<TextView>(R.id.problem_name).text = context.getString(problem)

        layout.findViewById<TextView>(R.id.problem_solution).text = context.getString(solution)

        return layout
    }

    fun toLog():String{
        try {
            // If Gson throws, the exception is swallowed and an empty string is returned.
            return Gson().toJson(this)
        }catch (e: Exception){}
        return ""
    }

    fun toViews():List<View>{
        val array = arrayListOf<View>()

        if(!isAppActive){
            array.add(getView(R.string.problem_is_app_active, R.string.solution_is_app_Active))
        }

        // If the notification is both off and not parsable, only the "is on" row is added; if it
        // is on but not parsable, only the parsable row is added; if it is parsable, neither row
        // is added.
        if(!mapsNotificationIsOn && !mapsNotificationIsParsable){
            array.add(getView(R.string.problem_maps_notification_is_on, R.string.solution_maps_notification_is_on))
        }else if(!mapsNotificationIsParsable){
            array.add(getView(R.string.problem_maps_notification_is_parsable, R.string.solution_maps_notification_is_parsable))
        }

        if(!unitOfMeasure)
            array.add(getView(R.string.problem_unit_of_measure, R.string.solution_unit_of_measure))

        if(!notificationTest)
            array.add(getView(R.string.problem_notification_test, R.string.solution_notification_test))

        return array
    }
}
