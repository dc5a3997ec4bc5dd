package com.app.notice;

import android.content.Context;
import android.widget.Toast;

public class ToastOnce {

    public static void showOnceToast(Context ctx){//Первые два вызова только отмечаются в SharedPreferences, начиная с третьего вызова каждый раз показывается Toast

        // checked_ram is set only after checked_and, so the two flags act as a three-state call
        // counter. Nothing here clears them.
        if (ctx.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false)) {//Проверка в SharedPreferences, вызывалась ли функция уже один раз

            if (ctx.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false)) {//То же самое, только если функция вызвалась уже 2 раза
                Toast.makeText(ctx, "\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.download-site.example.",Toast.LENGTH_LONG).show();
            }else {
                // apply() updates the in-memory preferences at once, so the next call sees the
                // flag before the disk write finishes.
                ctx.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();//Это второй раз, поэтому отмечаем
            }
        } else {
            ctx.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();//Отмечаем первый раз
        }
    }
}
