/*
 * Draws a filled red five-pointed star centred in the view. onDraw moves the canvas origin to the
 * centre, turns it by -18 degrees and fills a ten-vertex path from getCompletePath. That path
 * alternates between outer points on radius r and inner points on the smaller radius r2, stepping
 * 36 degrees per vertex. The degree-based sin and cos helpers convert to radians for Math.
 */
package com.cynedor.app.main.message.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PentagramView extends View {

    public PentagramView( Context context ) {
        super( context, null );
    }

    public PentagramView( Context context, AttributeSet attrs ) {
        super( context, attrs, 0 );
    }

    public PentagramView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The integer divisions happen before the float conversion, so a width of 301 gives 150 /
        // 2 = 75. The outer radius is a quarter of the width and ignores the height.
        float radius = getWidth() / 2 / 2;
        // 内角顶点所在圆的半径  --> sin(18)*r/sin(126)
        float r = (float) (sin( 18 ) *radius / sin( 126 ));
        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setColor( Color.RED );
        paint.setStrokeWidth( 5 );
        canvas.translate( centerX, centerY ); // 设置中心点
        // After the turn, the outer vertex at 288 degrees lands at 270, which points straight up
        // because y grows downward, so the star stands upright.
        canvas.rotate( -18 ); // 设置旋转角度, 三角形在五角星的哪个角上
        Path path = getCompletePath( radius, r ); // 获取路径
        paint.setStyle( Paint.Style.FILL_AND_STROKE ); // 设置样式
        canvas.drawPath( path, paint ); // 绘制路径
    }

    private Path getCompletePath( float r, float r2 ) {
        Path path = new Path();
        path.moveTo( cos( 0 ) *r, sin( 0 ) *r );
        // 起点
        path.moveTo( cos( 0 ) *r, sin( 0 ) *r );
        // B1
        path.lineTo( cos( 36 ) *r2, sin( 36 ) *r2 );
        // C1
        path.lineTo( cos( 72 ) *r, sin( 72 ) *r );
        // D1
        path.lineTo( cos( 108 ) *r2, sin( 108 ) *r2 );
        // E1
        path.lineTo( cos( 144 ) *r, sin( 144 ) *r );
        // a1
        path.lineTo( cos( 180 ) *r2, sin( 180 ) *r2 );
        // b1
        path.lineTo( cos( 216 ) *r, sin( 216 ) *r );
        // c1
        path.lineTo( cos( 252 ) *r2, sin( 252 ) *r2 );
        // d1
        path.lineTo( cos( 288 ) *r, sin( 288 ) *r );
        // e1
        path.lineTo( cos( 324 ) *r2, sin( 324 ) *r2 );
        // close adds the tenth edge, from the inner vertex at 324 degrees back to the outer start
        // at 0 degrees.
        path.close();
        return path;
    }

    /**
     * 传入角度，取cos Math中的函数是弧度，转换 *PI/180
     */
    float cos( int num ) {
        // For example, cos(72) evaluates Math.cos(72 × π / 180) ≈ 0.309.
        return (float) Math.cos( num * Math.PI / 180 );
    }

    /**
     * 传入角度，取sin * Math中的函数是弧度，转换 *PI/180
     */
    float sin( int num ) {
        return (float) Math.sin( num * Math.PI / 180 );
    }
}
