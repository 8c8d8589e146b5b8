/*
 * Shows each string of textList as one row using the prosale_frag_ad_texts layout. The row count
 * is the array's length, so an empty array shows no rows.
 */
package app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrirel.zenvilin.R

class ProSaleTextAdapter(val context: Context, val textList: Array<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.prosale_frag_ad_texts, parent,false)
        return ProSaleTextViewHolder(v)

    }



    override fun getItemCount(): Int {
        return  textList.size
    }

    /**
     * The cast holds because onCreateViewHolder creates only ProSaleTextViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProSaleTextViewHolder).pro_sale_ad_text.text = textList[position]
    }

    /**
     * Looks up the TextView once when the row is created, so each bind only sets its text.
     */
    class ProSaleTextViewHolder(itemview: View) :RecyclerView.ViewHolder(itemview){
        val pro_sale_ad_text = itemview.findViewById<TextView>(R.id.pro_sale_ad_text)
    }
}
