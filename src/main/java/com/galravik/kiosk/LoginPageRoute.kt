/*
 * Sends a fixed HTML login page that signs the browser in through the JSON API. The page's script
 * posts the password to /api/login and reads a JSON reply. If the reply has a token, the script
 * stores it in localStorage under "token" and opens /admin. If it has no token, the script shows
 * the reply's error message. Later admin requests depend on that stored token.
 */
package com.galravik.kiosk

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.respondLoginPage() {
    // The required attribute blocks an empty password before the script runs. Each submit first
    // hides the earlier error. A reply without a token shows its error field, or "Login failed" if
    // that field is missing. A failed request, or a reply that is not valid JSON, shows
    // "Connection error".
    call.respondText(
        "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\">\n<title>ZAMU KIOSK - Login</title>\n<style>\n*{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;background:linear-gradient(135deg,#0f172a,#1e293b);min-height:100vh;display:flex;align-items:center;justify-content:center;color:#fff;font-size:16px}.container{background:rgba(30,41,59,0.9);backdrop-filter:blur(10px);border-radius:16px;padding:48px;width:100%;max-width:420px;border:1px solid #334155}.logo{text-align:center;margin-bottom:36px;font-size:32px;font-weight:700}.logo .zamu{color:#1a4a7a}.logo .kiosk{color:#d4a017}.form-group{margin-bottom:24px}.form-group input{width:100%;padding:16px;border:1px solid #334155;border-radius:10px;background:#0f172a;color:#fff;font-size:17px}.form-group input:focus{outline:none;border-color:#1a4a7a}.btn{width:100%;padding:16px;border:none;border-radius:10px;background:#1a4a7a;color:#fff;font-size:17px;font-weight:600;cursor:pointer}.btn:hover{background:#0f3555}.error{background:rgba(239,68,68,0.2);color:#ef4444;padding:14px;border-radius:8px;margin-bottom:18px;display:none;font-size:15px}.error.show{display:block}.hint{text-align:center;margin-top:20px;color:#64748b;font-size:14px}\n</style>\n</head>\n<body>\n<div class=\"container\">\n<div class=\"logo\"><span class=\"zamu\">ZAMU</span> <span class=\"kiosk\">KIOSK</span></div>\n<div class=\"error\" id=\"error\"></div>\n<form id=\"loginForm\">\n<div class=\"form-group\"><input type=\"password\" id=\"password\" placeholder=\"Enter password\" required autofocus></div>\n<button type=\"submit\" class=\"btn\">Login</button>\n</form>\n</div>\n<script>\ndocument.getElementById('loginForm').onsubmit=async e=>{e.preventDefault();const err=document.getElementById('error');err.classList.remove('show');try{const r=await fetch('/api/login',{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify({password:document.getElementById('password').value})});const d=await r.json();if(d.token){localStorage.setItem('token',d.token);location.href='/admin';}else{err.textContent=d.error||'Login failed';err.classList.add('show');}}catch(ex){err.textContent='Connection error';err.classList.add('show');}};\n</script>\n</body>\n</html>",
        ContentType.Text.Html
    )
}
