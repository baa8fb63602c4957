/*
 * Shows question and answer pairs as a list of rows that fold and unfold. The adapter pairs
 * questions[i] with answers[i] and hands each pair to the view holder. The view holder fills the
 * row and wires the header to toggle the answer. Whether a row is open is kept only in its views,
 * so every bind resets the row to folded.
 */
package com.re.huaweibandmaps.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.re.huaweibandmaps.R
import kotlinx.android.synthetic.main.faq_item.view.*

class FaqListAdapter(val context: Context,
                     val questions: Array<String>,
                     val answers: Array<String>) :
    RecyclerView.Adapter<FaqListAdapter.FaqViewHolder>() {
    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.bind(questions[position], answers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val inflater = LayoutInflater.from(context)
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return FaqViewHolder(inflater.inflate(R.layout.faq_item, parent, false))
    }

    override fun getItemCount(): Int {
        // The shorter array sets the row count, so both lookups in onBindViewHolder stay in range;
        // 5 questions and 4 answers give 4 rows.
        return Math.min(questions.size, answers.size)
    }

    class FaqViewHolder(val view:View) : RecyclerView.ViewHolder(view) {
        fun bind(question:String, answer:String) {
            with(view) {
                faq_question.text = question
                faq_answer.text = answer
                // A recycled row starts folded
                faq_answer.visibility = View.GONE
                arrow_icon.rotation = 0F
                // Tapping the header toggles the answer and flips the arrow
                faq_question_header.setOnClickListener {
                    with(view.faq_answer) {
                        // The current visibility decides the state: GONE becomes VISIBLE with the
                        // arrow at 180 degrees, and a second tap returns it to GONE and 0 degrees.
                        if (visibility == View.GONE) {
                            visibility = View.VISIBLE
                            view.arrow_icon.rotation = 180F
                        } else {
                            visibility = View.GONE
                            view.arrow_icon.rotation = 0F
                        }
                    }
                }
            }
        }
    }
}
