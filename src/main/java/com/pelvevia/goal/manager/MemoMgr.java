/*
 * Process-wide pass-through from callers to a MemoDAO for adding, updating, deleting and listing
 * memos, the last either all of them or those of one goal id. createManager must be called first,
 * since getInstance throws until then. Repeat createManager calls keep the instance but replace
 * its DAO.
 */
package com.pelvevia.goal.manager;

import com.pelvevia.goal.data.MemoData;
import com.pelvevia.goal.storage.dao.MemoDAO;

import java.util.ArrayList;

public class MemoMgr {
    
    //////////////////////////////////////////////////
    // Constants ////////////////////////////////////
    //////////////////////////////////////////////////
    private static final String TAG = MemoMgr.class.getSimpleName();   
 
    //////////////////////////////////////////////////
    // Member Variables ////////////////////////////////////
    //////////////////////////////////////////////////
    private MemoDAO memoDAO;
    
    
    //////////////////////////////////////////////////
    // Singleton ////////////////////////////////////
    //////////////////////////////////////////////////
    private static MemoMgr instance = null;
    
    /**
     * The instance is created on first use and shared by all callers; passing a different DAO
     * later redirects every memo operation made through it.
     */
    public static MemoMgr createManager(MemoDAO memoDAO) {        
        if(instance == null) {
            instance = new MemoMgr();            
        }
        instance.setMemoDAO(memoDAO);
        return instance;
    }
    
    public static MemoMgr getInstance() {
        if(instance == null) {
            throw new RuntimeException("Never thrown");
        }
        return instance;
    }
    
    //////////////////////////////////////////////////
    // Mutators ////////////////////////////////////
    //////////////////////////////////////////////////
    public void setMemoDAO(MemoDAO memoDAO) {
        this.memoDAO = memoDAO;
    }
    
    
    //////////////////////////////////////////////////
    // Operational Method ////////////////////////////////////
    //////////////////////////////////////////////////
    public long addMemo(MemoData c) {
    	return memoDAO.add(c);
    }
    
    public void deleteMemo(MemoData m) {
    	memoDAO.delete(m);
    }
    
    public void updateMemo(MemoData m){
    	memoDAO.update(m);
    }
    
    public ArrayList<MemoData> getList(){
    	return memoDAO.getList();
    }
    
    /**
     * Filtering by goal id happens in the DAO; this method adds nothing to it.
     */
    public ArrayList<MemoData> getListByGoalId(long goalId){
    	return memoDAO.getListByGoalId(goalId);
    }
}
