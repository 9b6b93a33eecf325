/*
 * Saves a confirmed new name for the search result at a given position. The result is matched by
 * getTime. A level 0 item is renamed in place. A level 1 or 2 item is found inside the children
 * JSON of a folder in activity.allItems, renamed in a decoded copy and written back up the chain.
 * The changed top-level FileItem goes to presenter.updateFile with the action key, and a keyEvent
 * observer then reruns the search and redraws the row.
 */
package com.elvoro.photo.ui

import app.widget.common.InputDialog
import common.data.prefs.Prefs
import android.view.View
import android.widget.LinearLayout
import data.db.bean.FileItem
import com.rx.scan.quick.R
/**
 * Holds the action key, the owning screen and the index into activity.items taken when the dialog
 * was opened; that index must still point at the same row when the user confirms.
 */
class RenameCallback(
    private val action:String,
    private val activity: SearchResultActivity,
    private  val position: Int
): InputDialog.OnInputConfirmListener {

    override fun onInputConfirm(content: String) {

        // Only the "renmae_search_fifle" action closes both selection bars and leaves edit mode;
        // any other key leaves the screen as it is.
        if(action=="renmae_search_fifle"){
            activity. findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE

            activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            activity.adapter.setEditMode(false)
        }

        var files:FileItem?=null
        // A level 0 result is the same object search() took from presenter.fileList, so setting
        // its fields changes the entry that is saved.
        if(activity.items[position].getLevel()==0){
            activity.items[position].setName(content)
            activity.items[position].setUpdateTime(System.currentTimeMillis())
            files= activity.items[position]
        }else if( activity.items[position].getLevel()==1){
            val gson = com.google.gson.Gson()
            val type = RenameResultTypeTokenAlt().type

            // Gson decodes new FileItem objects, so the match is renamed in the decoded list and
            // that list is serialized back into its parent folder.
            for (d in  activity.allItems.indices){
                if( activity.allItems[d].isFolder()){
                    if( activity.allItems[d].getChildren().isNullOrEmpty()==false){
                        var childDatas =  gson.fromJson<List<FileItem>>(activity.allItems[d].getChildren(), type)
                        if(childDatas.size>0){
                            for (j in childDatas.indices.reversed()) {
                                if(childDatas[j]?.getTime()== activity.items[position].getTime()){
                                    childDatas[j]?.setName(content)
                                    childDatas[j]?.setUpdateTime(System.currentTimeMillis())
                                    activity.allItems[d].setChildren(gson.toJson(childDatas))
                                    files= activity.allItems[d]
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }else if( activity.items[position].getLevel()==2){
            val gson = com.google.gson.Gson()
            val type = RenameResultTypeToken().type


            for (p in  activity.allItems.indices){

                if( activity.allItems[p].isFolder()) {
                    if( activity.allItems[p].getChildren().isNullOrEmpty()==false){
                        var list =  gson.fromJson<List<FileItem>>( activity.allItems[p].getChildren(), type)
                        if(list.size>0){
                            // Level 2 needs two decodes. The renamed grandchild list is encoded
                            // into list[c] first, and only then is list encoded into allItems[p];
                            // in the other order the stored JSON would keep the old name.
                            for (c in list.indices){

                                if(list[c].isFolder()){
                                    if(list[c].getChildren().isNullOrEmpty()==false){
                                        var childTwoDatas:List<FileItem> =  gson.fromJson<List<FileItem>>(list[c].getChildren(), type)
                                        for (d in childTwoDatas.indices.reversed()) {
                                            if(childTwoDatas[d]?.getTime()==activity.items[position].getTime()){

                                                childTwoDatas[d].setName(content)
                                                childTwoDatas[d].setUpdateTime(System.currentTimeMillis())
                                                list[c].setChildren(gson.toJson( childTwoDatas))
                                                activity. allItems[p].setChildren(gson.toJson(list))
                                                files=activity.allItems[p]
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }
        // files stays null when no child has a matching getTime or the level is not 0, 1 or 2;
        // then nothing is saved and no observer is added.
        if(files!=null){

            activity.presenter.updateFile(files!!,action)
            val pos=position
            // When keyEvent carries the action key, this sets the "isrefresh" flag, reruns
            // search() with the stored keyword and redraws row pos.
            activity.presenter.keyEvent.observe(activity){
                when(it){
                    "renmae_search_fifle","renmae_search_fifle"->{
                        Prefs.put<Boolean>("isrefresh",true)
                        activity.search()
                        activity.adapter.notifyItemChanged(pos)
                    }

                }
            }
        }




    }
}
