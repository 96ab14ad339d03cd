/*
 * Lazily builds two process-wide handler chains and keeps them in static fields. The float-window
 * chain runs FloatWinStrategy then ActivityJumpStrategy. The main chain runs the UserInfo,
 * BgUpdateAction, Comment, DataSync and UpdateBadge strategies in that order. Every strategy keeps
 * the context passed on the first call. dispatch routes only through the float-window chain; the
 * main chain is reached through getMainChain.
 */
package com.quavafen.push.strategy;

import android.content.Context;

import com.quavafen.push.data.MessageInfo;

public class StrategyFactory {

    private static MessageHandler mainChain;
    private static MessageHandler floatWinChain;
    
    public static boolean dispatch(Context context, MessageInfo info) {
        MessageHandler floatWinChain = getFloatWinChain(context);
        return floatWinChain.dispatch(info);
    }

    public static MessageHandler getFloatWinChain(Context context) {
        // Each chain is guarded by its own class lock, so building one chain never waits on the
        // other. The null check inside the lock means each chain is built once.
        synchronized(ActivityJumpStrategy.class) {
            if (floatWinChain == null) {
                ActivityJumpStrategy actionStrategy = new ActivityJumpStrategy(context);
                FloatWinStrategy furtherStrategy = new FloatWinStrategy(context);
                furtherStrategy.setNext(actionStrategy);
                floatWinChain = furtherStrategy;
            }
        }
        
        return floatWinChain;
    }
    
    public static MessageHandler getMainChain(Context context) {
        synchronized(BgUpdateActionStrategy.class) {
            if (mainChain == null) {
                UserInfoStrategy strategyA = new UserInfoStrategy(context);
                BgUpdateActionStrategy strategyB = new BgUpdateActionStrategy(context);
                CommentStrategy strategyC = new CommentStrategy(context);
                DataSyncStrategy strategyD = new DataSyncStrategy(context);
                UpdateBadgeStrategy strategyE = new UpdateBadgeStrategy(context);
                
                strategyA.setNext(strategyB);
                strategyB.setNext(strategyC);
                strategyC.setNext(strategyD);
                strategyD.setNext(strategyE);
                
                mainChain = strategyA;
            }
        }
        
        return mainChain;
    }

}
