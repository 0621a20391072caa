/*
 * Serves three self-contained HTML pages that the kiosk's web server hands to a browser: a login
 * form, an admin console and a live screen viewer. The pages share one piece of state, the token
 * kept in localStorage under 'token'. Login writes it, and the admin page reads it from a ?token=
 * query value first, falling back to localStorage. The admin page sends it as a Bearer header on
 * /api/ calls, while the live view appends it as a query value. Without a token, both the admin
 * page and the live view send the browser back to /, and so does any 401 from the admin api
 * helper.
 */
package com.galravik.kiosk

/**
 * HTML pages held as string constants. They are Kotlin raw strings, so backslashes such as those
 * in the JavaScript regex reach the browser unchanged. A $ followed by a name or by { is
 * interpolated by Kotlin, so JavaScript template literals or $-prefixed names cannot be added as
 * written; a literal $ needs ${'$'}. The pages are plain vals, because trimIndent() is not a
 * constant expression. trimIndent() drops the blank first line and the whitespace-only closing
 * line. Because the markup starts at column 0, no indent is stripped from the content itself.
 */
object HtmlTemplates {

    /**
     * Password login page. The form posts {password} as JSON to /api/login and expects a JSON
     * reply. A token is stored in localStorage under 'token', where the admin page reads it; /admin
     * opens with the cookie that login sets. A reply without a token shows its error text,
     * or 'Login failed' when there is none. A network failure or a non-JSON reply lands in the
     * catch and shows 'Connection error'. The error box stays hidden until the 'show' class is
     * added, and that class is removed at the start of every submit.
     */
    val LOGIN_HTML = """
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1.0">
<title>ACME KIOSK - Login</title>
<style>
*{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;background:linear-gradient(135deg,#0f172a,#1e293b);min-height:100vh;display:flex;align-items:center;justify-content:center;color:#fff;font-size:16px}.container{background:rgba(30,41,59,0.9);backdrop-filter:blur(10px);border-radius:16px;padding:48px;width:100%;max-width:420px;border:1px solid #334155}.logo{text-align:center;margin-bottom:36px;font-size:32px;font-weight:700}.logo .zamu{color:#1a4a7a}.logo .kiosk{color:#d4a017}.form-group{margin-bottom:24px}.form-group input{width:100%;padding:16px;border:1px solid #334155;border-radius:10px;background:#0f172a;color:#fff;font-size:17px}.form-group input:focus{outline:none;border-color:#1a4a7a}.btn{width:100%;padding:16px;border:none;border-radius:10px;background:#1a4a7a;color:#fff;font-size:17px;font-weight:600;cursor:pointer}.btn:hover{background:#0f3555}.error{background:rgba(239,68,68,0.2);color:#ef4444;padding:14px;border-radius:8px;margin-bottom:18px;display:none;font-size:15px}.error.show{display:block}.hint{text-align:center;margin-top:20px;color:#64748b;font-size:14px}
</style>
</head>
<body>
<div class="container">
<div class="logo"><span class="zamu">ACME</span> <span class="kiosk">KIOSK</span></div>
<div class="error" id="error"></div>
<form id="loginForm">
<div class="form-group"><input type="password" id="password" placeholder="Enter password" required autofocus></div>
<button type="submit" class="btn">Login</button>
</form>
</div>
<script>
document.getElementById('loginForm').onsubmit=async e=>{e.preventDefault();const err=document.getElementById('error');err.classList.remove('show');try{const r=await fetch('/api/login',{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify({password:document.getElementById('password').value})});const d=await r.json();if(d.token){localStorage.setItem('token',d.token);location.href='/admin';}else{err.textContent=d.error||'Login failed';err.classList.add('show');}}catch(ex){err.textContent='Connection error';err.classList.add('show');}};
</script>
</body>
</html>
    """.trimIndent()

    /**
     * Admin console with all pages in one document, where a nav click shows only the matching
     * page-<name> div. On start, init awaits settings, then status, then license, fires hardware
     * and certificate loads without waiting, and refreshes status every 5000 ms. Save reads the
     * same element ids that load fills, sending numbers through parseInt with 0 as the fallback,
     * and adds pinCode and webPassword only when they are non-empty. External app mode and media
     * mode exclude each other. Worked values: an uptime of 5430000 ms shows as 1h 30m, and 1 of 4
     * units of free RAM shows as 75%.
     */
    val ADMIN_HTML = """
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1.0">
<title>ACME KIOSK Admin</title>
<link rel="stylesheet" href="https://cdnjs.cloudflare.com/ajax/libs/weather-icons/2.0.12/css/weather-icons.min.css">
<style>
:root{--bg-primary:#0f172a;--bg-secondary:#1e293b;--bg-card:#1e293b;--text-primary:#f1f5f9;--text-secondary:#94a3b8;--text-muted:#64748b;--border:#334155;--accent:#1a4a7a;--accent-gold:#d4a017;--success:#22c55e;--warning:#f59e0b;--danger:#ef4444;--sidebar-w:240px;--header-h:64px}
[data-theme="light"]{--bg-primary:#f1f5f9;--bg-secondary:#ffffff;--bg-card:#ffffff;--text-primary:#0f172a;--text-secondary:#475569;--text-muted:#64748b;--border:#e2e8f0}
*{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;background:var(--bg-primary);color:var(--text-primary);font-size:16px;line-height:1.5}
.header{height:var(--header-h);background:var(--bg-secondary);border-bottom:1px solid var(--border);display:flex;align-items:center;justify-content:space-between;padding:0 20px;position:fixed;top:0;left:0;right:0;z-index:100}
.header-left{display:flex;align-items:center;gap:16px}
.menu-btn{display:none;background:none;border:none;color:var(--text-primary);font-size:24px;cursor:pointer}
.logo{font-size:22px;font-weight:700}.logo span{color:var(--accent)}
.header-right{display:flex;align-items:center;gap:12px}
.hdr-btn{padding:8px 14px;background:var(--bg-primary);border:1px solid var(--border);border-radius:6px;color:var(--text-primary);cursor:pointer;font-size:14px}
.hdr-btn:hover{border-color:var(--accent)}
.layout{display:flex;margin-top:var(--header-h)}
.sidebar{width:var(--sidebar-w);background:var(--bg-secondary);border-right:1px solid var(--border);position:fixed;top:var(--header-h);bottom:0;left:0;overflow-y:auto;z-index:90}
.nav-sec{padding:18px 18px 8px;font-size:12px;font-weight:600;color:var(--text-muted);text-transform:uppercase;letter-spacing:0.5px}
.nav-item{display:block;padding:14px 18px;color:var(--text-secondary);cursor:pointer;border-left:3px solid transparent;font-size:15px;text-decoration:none}
.nav-item:hover{background:var(--bg-primary);color:var(--text-primary)}
.nav-item.active{background:var(--bg-primary);color:var(--accent);border-left-color:var(--accent)}
.nav-item.danger{color:var(--danger)}
.main{flex:1;margin-left:var(--sidebar-w);padding:24px;min-height:calc(100vh - var(--header-h))}
.page{display:none}.page.active{display:block}
.page-hdr{margin-bottom:24px}.page-hdr h1{font-size:26px;margin-bottom:6px}.page-hdr p{color:var(--text-secondary);font-size:15px}
.card{background:var(--bg-card);border:1px solid var(--border);border-radius:12px;margin-bottom:20px}
.card-hdr{padding:16px 20px;border-bottom:1px solid var(--border);font-weight:600;font-size:17px}
.card-body{padding:20px}
.grid{display:grid;gap:20px}.grid-2{grid-template-columns:repeat(2,1fr)}
@media(max-width:900px){.grid-2{grid-template-columns:1fr}}
.stat-grid{display:grid;grid-template-columns:repeat(auto-fit,minmax(120px,1fr));gap:14px}
.stat-item{background:var(--bg-primary);border:1px solid var(--border);border-radius:10px;padding:16px;text-align:center}
.stat-item .val{font-size:22px;font-weight:700;color:var(--accent)}
.stat-item .lbl{font-size:13px;color:var(--text-muted);margin-top:4px}
.form-grp{margin-bottom:18px}
.form-grp label{display:block;font-size:14px;color:var(--text-secondary);margin-bottom:6px;font-weight:500}
.form-grp input,.form-grp select,.form-grp textarea{width:100%;padding:12px 14px;background:var(--bg-primary);border:1px solid var(--border);border-radius:8px;color:var(--text-primary);font-size:15px}
.form-grp input:focus,.form-grp select:focus{outline:none;border-color:var(--accent)}
.form-grp small{display:block;margin-top:4px;font-size:12px;color:var(--text-muted)}
.tog-row{display:flex;justify-content:space-between;align-items:center;padding:14px 0;border-bottom:1px solid var(--border)}
.tog-row:last-child{border-bottom:none}
.tog-info .ttl{font-size:15px;font-weight:500}.tog-info .dsc{font-size:13px;color:var(--text-muted);margin-top:2px}
.tog{position:relative;width:48px;height:26px}
.tog input{opacity:0;width:0;height:0}
.tog-slider{position:absolute;cursor:pointer;inset:0;background:var(--border);border-radius:26px;transition:0.2s}
.tog-slider:before{position:absolute;content:"";height:20px;width:20px;left:3px;bottom:3px;background:#fff;border-radius:50%;transition:0.2s}
.tog input:checked+.tog-slider{background:var(--accent)}
.tog input:checked+.tog-slider:before{transform:translateX(22px)}
.btn{padding:12px 20px;border:none;border-radius:8px;font-size:15px;font-weight:500;cursor:pointer}
.btn-p{background:var(--accent);color:#fff}.btn-p:hover{background:#0f3555}
.btn-s{background:var(--success);color:#fff}
.btn-w{background:var(--warning);color:#fff}
.btn-d{background:var(--danger);color:#fff}
.btn-o{background:transparent;border:1px solid var(--border);color:var(--text-primary)}
.btn-grp{display:flex;gap:10px;flex-wrap:wrap}
.range-row{display:flex;align-items:center;gap:14px}
.range-row input[type="range"]{flex:1;height:6px;-webkit-appearance:none;background:var(--border);border-radius:3px}
.range-row input[type="range"]::-webkit-slider-thumb{-webkit-appearance:none;width:20px;height:20px;background:var(--accent);border-radius:50%;cursor:pointer}
.range-val{min-width:50px;text-align:right;font-size:15px;font-weight:600}
.toast{position:fixed;bottom:24px;left:50%;transform:translateX(-50%);padding:14px 28px;border-radius:8px;font-size:15px;opacity:0;transition:opacity 0.3s;z-index:1000;color:#fff}
.toast.success{background:var(--success)}.toast.error{background:var(--danger)}.toast.show{opacity:1}
.app-list{max-height:240px;overflow-y:auto;border:1px solid var(--border);border-radius:8px}
.app-item{padding:12px 14px;border-bottom:1px solid var(--border);cursor:pointer;font-size:15px}
.app-item:hover{background:var(--bg-primary)}
.app-item.sel{background:rgba(59,130,246,0.1);border-left:3px solid var(--accent)}
.app-pkg{font-size:12px;color:var(--text-muted)}
.upload{border:2px dashed var(--border);border-radius:10px;padding:32px;text-align:center;cursor:pointer;font-size:15px}
.upload:hover{border-color:var(--accent)}
pre{background:var(--bg-primary);border:1px solid var(--border);border-radius:8px;padding:12px;font-size:13px;overflow-x:auto}
.info-box{background:rgba(59,130,246,0.1);border:1px solid rgba(59,130,246,0.3);border-radius:8px;padding:14px;font-size:14px;color:var(--accent)}
.danger-box{background:rgba(239,68,68,0.1);border:1px solid rgba(239,68,68,0.3);border-radius:8px;padding:14px;font-size:14px;color:var(--danger)}
.footer{padding:16px 20px;border-top:1px solid var(--border);font-size:13px;color:var(--text-muted);display:flex;justify-content:space-between;background:var(--bg-secondary)}
@media(max-width:900px){.menu-btn{display:block}.sidebar{transform:translateX(-100%);transition:transform 0.3s}.sidebar.open{transform:translateX(0)}.main{margin-left:0}.overlay{display:none;position:fixed;inset:0;background:rgba(0,0,0,0.5);z-index:85}.overlay.show{display:block}}
@keyframes spin{from{transform:rotate(0deg)}to{transform:rotate(360deg)}}
</style>
</head>
<body>
<header class="header">
<div class="header-left"><button class="menu-btn" onclick="toggleSidebar()">☰</button><div class="logo"><span style="color:#1a4a7a">ACME</span> <span style="color:#d4a017">KIOSK</span></div></div>
<div class="header-right"><span style="font-size:13px;color:var(--text-muted)" id="deviceIp"></span><button class="hdr-btn" onclick="toggleLang()" id="langBtn">EN</button><button class="hdr-btn" onclick="toggleTheme()" id="themeBtn">🌙</button><button class="hdr-btn" onclick="logout()" data-i18n="logout">Logout</button></div>
</header>
<div class="overlay" id="overlay" onclick="toggleSidebar()"></div>
<div class="layout">
<aside class="sidebar" id="sidebar">
<div class="nav-sec" data-i18n="nav_main">Main</div>
<a class="nav-item active" data-page="dashboard">📊 <span data-i18n="nav_dashboard">Dashboard</span></a>
<div class="nav-sec" data-i18n="nav_config">Configuration</div>
<a class="nav-item" data-page="content">🌐 <span data-i18n="nav_content">Content</span></a>
<a class="nav-item" data-page="display">📱 <span data-i18n="nav_display">Display</span></a>
<a class="nav-item" data-page="security">🔐 <span data-i18n="nav_security">Security</span></a>
<a class="nav-item" data-page="apps">📦 <span data-i18n="nav_apps">Apps</span></a>
<div class="nav-sec" data-i18n="nav_advanced">Advanced</div>
<a class="nav-item" data-page="schedule">🕐 <span data-i18n="nav_schedule">Schedule</span></a>
<a class="nav-item" data-page="stability">🛡️ <span data-i18n="nav_stability">Stability</span></a>
<a class="nav-item" data-page="system">⚙️ <span data-i18n="nav_system">System</span></a>
<div class="nav-sec" data-i18n="nav_danger">Danger Zone</div>
<a class="nav-item danger" data-page="emergency">🚨 <span data-i18n="nav_emergency">Emergency</span></a>
</aside>
<main class="main">

<!-- Dashboard -->
<div class="page active" id="page-dashboard">
<div class="page-hdr"><h1 data-i18n="dash_title">Dashboard</h1><p data-i18n="dash_sub">System overview and quick actions</p></div>

<!-- License Card -->
<div class="card" id="licenseCard"><div class="card-hdr">📜 <span data-i18n="license_title">License</span></div><div class="card-body">
<div id="licenseInfo" style="margin-bottom:12px">
<div id="licenseStatusText" style="font-size:16px;margin-bottom:8px"></div>
<div id="licenseHint" style="font-size:13px;color:var(--text-muted)" data-i18n="license_free_hint">Free for private users and NGOs. Commercial use requires a license.</div>
</div>
<button class="btn btn-p" onclick="openLicenseManager()" style="width:100%">🔑 <span data-i18n="license_manage">Manage License</span></button>
</div></div>

<div class="card"><div class="card-hdr">📊 <span data-i18n="dash_status">System Status</span></div><div class="card-body">
<div class="stat-grid">
<div class="stat-item"><div class="val" id="powerStatus">--</div><div class="lbl">⚡ <span data-i18n="dash_power">Power</span></div></div>
<div class="stat-item"><div class="val" id="networkStatus">--</div><div class="lbl">🌐 <span data-i18n="dash_network">Network</span></div></div>
<div class="stat-item"><div class="val" id="deviceOwner">--</div><div class="lbl">🔐 <span data-i18n="dash_owner">Owner</span></div></div>
<div class="stat-item"><div class="val" id="uptime">--</div><div class="lbl">⏱️ <span data-i18n="dash_uptime">Uptime</span></div></div>
<div class="stat-item"><div class="val" id="ramUsage">--</div><div class="lbl">💾 <span data-i18n="dash_ram">RAM</span></div></div>
<div class="stat-item"><div class="val" id="storageUsage">--</div><div class="lbl">📁 <span data-i18n="dash_storage">Storage</span></div></div>
</div>
<div class="btn-grp" style="margin-top:20px">
<button class="btn btn-p" onclick="openLiveView()">📺 <span data-i18n="dash_live">Live View</span></button>
<button class="btn btn-w" onclick="reloadPage()">🔄 <span data-i18n="dash_reload">Reload</span></button>
<button class="btn btn-d" onclick="rebootDevice()">⚡ <span data-i18n="dash_reboot">Reboot</span></button>
</div></div></div>
<div class="card"><div class="card-hdr">🖥️ <span data-i18n="dash_hardware">Hardware Info</span></div><div class="card-body"><div id="deviceInfo" style="font-size:14px" data-i18n="loading">Loading...</div></div></div>
</div>

<!-- Content -->
<div class="page" id="page-content">
<div class="page-hdr"><h1>Content</h1><p>Configure kiosk display</p></div>
<div class="card"><div class="card-hdr">🌐 Content Mode</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Use External App</div><div class="dsc">Show app instead of URL</div></div><label class="tog"><input type="checkbox" id="externalAppMode" onchange="toggleContentMode(this)"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Media Slideshow</div><div class="dsc">Play local images &amp; videos</div></div><label class="tog"><input type="checkbox" id="mediaMode" onchange="toggleContentMode(this)"><span class="tog-slider"></span></label></div>
<div id="urlSection" style="margin-top:18px">
<div class="form-grp"><label>Kiosk URL</label><input type="url" id="kioskUrl" placeholder="https://example.com"></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Desktop Mode</div><div class="dsc">Use desktop user agent</div></div><label class="tog"><input type="checkbox" id="desktopMode"><span class="tog-slider"></span></label></div>
</div>
<div id="appSection" style="display:none;margin-top:18px">
<div class="form-grp"><label>Selected App</label><input type="text" id="externalAppPackage" readonly></div>
<button class="btn btn-p" onclick="loadApps()" style="width:100%">📱 Select App</button>
<div id="appListContainer" style="display:none;margin-top:12px"><div class="app-list" id="appList"></div>
<div class="btn-grp" style="margin-top:12px"><button class="btn btn-s" onclick="startApp()">▶️ Start</button><button class="btn btn-w" onclick="restartApp()">🔄 Restart</button><button class="btn btn-d" onclick="stopApp()">⏹️ Stop</button></div></div>
</div>
<div id="mediaSection" style="display:none;margin-top:18px">
<div class="form-grp"><label>Time per Image (seconds)</label><input type="number" id="mediaInterval" min="1" max="3600" value="5"></div>
<div class="form-grp"><label>Transition Effect</label><select id="mediaTransition"><option value="fade">Fade</option><option value="slide">Slide</option><option value="zoom">Zoom</option><option value="none">None</option></select></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Play Full Videos</div><div class="dsc">Play videos completely (off = use image timer)</div></div><label class="tog"><input type="checkbox" id="mediaVideoFull" checked><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">🔇 Mute Videos</div><div class="dsc">Play videos without sound</div></div><label class="tog"><input type="checkbox" id="mediaMute"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Shuffle</div><div class="dsc">Randomize playback order</div></div><label class="tog"><input type="checkbox" id="mediaShuffle"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Loop</div><div class="dsc">Repeat after last item</div></div><label class="tog"><input type="checkbox" id="mediaLoop" checked><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Include USB/SD Card</div><div class="dsc">Auto-play media from external storage</div></div><label class="tog"><input type="checkbox" id="mediaIncludeExternal" checked><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">External Only</div><div class="dsc">Play only from USB/SD Card</div></div><label class="tog"><input type="checkbox" id="mediaExternalOnly"><span class="tog-slider"></span></label></div>
<div style="border-top:1px solid var(--border);margin:16px 0;padding-top:16px">
<div class="tog-row"><div class="tog-info"><div class="ttl">🌤️ Weather Overlay</div><div class="dsc">Show current weather on slideshow</div></div><label class="tog"><input type="checkbox" id="weatherEnabled" onchange="toggleWeatherSettings()"><span class="tog-slider"></span></label></div>
<div id="weatherSettings" style="margin-top:12px">
<div class="form-grp"><label>Location (City or Postal Code)</label>
<div style="display:flex;gap:8px;align-items:center"><input type="text" id="weatherLocation" placeholder="Berlin or 10115" style="flex:1"><button class="btn btn-s" onclick="verifyWeatherLocation()" style="padding:8px 12px">🔍 Verify</button></div>
<div id="weatherPreview" style="display:none;margin-top:12px;padding:14px;background:var(--bg-dark);border-radius:8px;border:1px solid var(--border)">
<div id="weatherPreviewContent"></div>
</div>
<div id="weatherError" style="display:none;margin-top:8px;padding:10px;background:rgba(239,68,68,0.15);border:1px solid #ef4444;border-radius:6px;color:#ef4444;font-size:13px"></div>
</div>
<div class="form-grp"><label>Position</label><select id="weatherPosition"><option value="top_right">Top Right</option><option value="top_left">Top Left</option><option value="bottom_right">Bottom Right</option><option value="bottom_left">Bottom Left</option></select></div>
<div class="form-grp"><label>Size (100-400 px)</label><input type="number" id="weatherSize" min="100" max="400" value="200"></div>
<div class="form-grp"><label>Update Interval (minutes)</label><input type="number" id="weatherUpdateInterval" min="5" max="120" value="30"></div>
<div class="form-grp"><label>Background Color</label><div style="display:flex;gap:8px;align-items:center"><input type="color" id="weatherBgColorPicker" value="#000000" style="width:50px;height:36px;border:none;cursor:pointer" onchange="updateWeatherBgColor()"><input type="text" id="weatherBgColor" value="#CC000000" placeholder="#CC000000 or transparent" style="flex:1"><button class="btn btn-s" onclick="setWeatherBgTransparent()" style="padding:8px 12px">Transparent</button></div></div>
<div class="form-grp"><label>Text Color</label><div style="display:flex;gap:8px;align-items:center"><input type="color" id="weatherTextColorPicker" value="#FFFFFF" style="width:50px;height:36px;border:none;cursor:pointer" onchange="updateWeatherTextColor()"><input type="text" id="weatherTextColor" value="#FFFFFF" placeholder="#FFFFFF" style="flex:1"></div></div>
</div>
</div>
</div>
</div></div>
<div class="card" id="mediaFilesCard" style="display:none"><div class="card-hdr">🖼️ Media Files <span id="mediaCount" style="font-weight:normal;color:var(--text-muted)"></span></div><div class="card-body">
<div class="upload" onclick="document.getElementById('mediaFiles').click()" style="margin-bottom:14px">
<div style="font-size:32px;margin-bottom:10px">🖼️</div>
<div>Click to upload images or videos</div>
<div style="font-size:12px;color:var(--text-muted);margin-top:6px">JPG, PNG, GIF, WEBP, MP4, WEBM</div>
<input type="file" id="mediaFiles" accept="image/*,video/*" multiple style="display:none" onchange="uploadMedia()">
</div>
<div id="mediaUploadProgress" style="display:none;text-align:center;margin-bottom:14px">Uploading...</div>
<div class="app-list" id="mediaList" style="max-height:240px"></div>
<div class="btn-grp" style="margin-top:12px"><button class="btn btn-o" onclick="loadMedia()">🔄 Refresh</button><button class="btn btn-d" onclick="deleteAllMedia()">🗑️ Delete All</button></div>
</div></div>
<div class="card"><div class="card-hdr">🔄 Auto Reload</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Reload on Error</div><div class="dsc">Automatically reload on load errors</div></div><label class="tog"><input type="checkbox" id="autoReload"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Reload on Inactivity</div><div class="dsc">Reload after user inactivity</div></div><label class="tog"><input type="checkbox" id="autoReloadEnabled"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:12px"><label>Timeout (minutes)</label><input type="number" id="autoReloadMinutes" min="0" max="1440" value="0"></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- Display -->
<div class="page" id="page-display">
<div class="page-hdr"><h1>Display</h1><p>Screen and display settings</p></div>
<div class="grid grid-2">
<div class="card"><div class="card-hdr">💡 Brightness</div><div class="card-body">
<div class="range-row"><input type="range" id="brightness" min="0" max="100" value="100" oninput="updateBrightnessVal()"><span class="range-val" id="brightnessVal">100%</span></div>
<button class="btn btn-p" onclick="setBrightness()" style="width:100%;margin-top:12px">Apply</button>
</div></div>
<div class="card"><div class="card-hdr">🔄 Rotation</div><div class="card-body">
<div class="form-grp"><select id="screenRotation"><option value="auto">Auto</option><option value="portrait">Portrait</option><option value="landscape">Landscape</option><option value="reverse_portrait">Reverse Portrait</option><option value="reverse_landscape">Reverse Landscape</option></select></div>
<button class="btn btn-p" onclick="setRotation()" style="width:100%">Apply</button>
</div></div>
</div>
<div class="card"><div class="card-hdr">📺 Display Options</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Screen Always On</div><div class="dsc">Keep display on at all times</div></div><label class="tog"><input type="checkbox" id="screenAlwaysOn"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Show Status Bar</div><div class="dsc">Show Android status bar</div></div><label class="tog"><input type="checkbox" id="showStatusBar"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Show Nav Buttons</div><div class="dsc">Show Back/Forward buttons</div></div><label class="tog"><input type="checkbox" id="showNavButtons"><span class="tog-slider"></span></label></div>
</div></div>
<div class="card"><div class="card-hdr">🌙 Screensaver</div><div class="card-body">
<div class="form-grp"><label>Screensaver Type</label><select id="screensaverType"><option value="black">Black Screen</option><option value="url">Custom URL</option></select></div>
<div class="form-grp"><label>Timeout (minutes, 0=off)</label><input type="number" id="screensaverTimeout" min="0" max="1440" value="0"></div>
<div class="form-grp"><label>Screensaver URL</label><input type="url" id="screensaverUrl" placeholder="https://..."></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- Security -->
<div class="page" id="page-security">
<div class="page-hdr"><h1>Security</h1><p>Access control settings</p></div>
<div class="card"><div class="card-hdr">🔐 Kiosk Mode</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Enable Kiosk Mode</div><div class="dsc">Full lockdown mode</div></div><label class="tog"><input type="checkbox" id="kioskMode"><span class="tog-slider"></span></label></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Pin to Screen</div><div class="dsc">Lock app to screen</div></div><label class="tog"><input type="checkbox" id="pinAppToScreen"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:14px"><label>Exit Taps (corners)</label><input type="number" id="kioskExitTaps" min="3" max="20" value="5"></div>
</div></div>
<div class="card"><div class="card-hdr">🔑 PIN Settings</div><div class="card-body">
<div class="form-grp"><label>Local Settings PIN</label><input type="password" id="pinCode" placeholder="****"></div>
<div class="form-grp"><label>Max PIN Attempts</label><input type="number" id="maxPinAttempts" min="1" max="99" value="5"></div>
</div></div>
<div class="card"><div class="card-hdr">🔒 Web Admin</div><div class="card-body">
<div class="form-grp"><label>New Password</label><input type="password" id="newWebPassword" placeholder="Leave empty to keep current"></div>
<div class="tog-row"><div class="tog-info"><div class="ttl">Enable HTTPS</div><div class="dsc">Use encrypted connection</div></div><label class="tog"><input type="checkbox" id="httpsEnabled"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:14px"><label>Server Port</label><input type="number" id="webServerPort" min="1024" max="65535" value="2424"></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- Apps -->
<div class="page" id="page-apps">
<div class="page-hdr"><h1>Apps</h1><p>Manage installed apps</p></div>
<div class="card"><div class="card-hdr">📦 Installed Apps</div><div class="card-body">
<button class="btn btn-p" onclick="loadInstalledApps()" style="width:100%;margin-bottom:14px">🔄 Load Apps</button>
<div class="app-list" id="installedAppList" style="max-height:320px"></div>
</div></div>
<div class="card"><div class="card-hdr">📤 Install APK</div><div class="card-body">
<div class="upload" onclick="document.getElementById('apkFile').click()">
<div style="font-size:32px;margin-bottom:10px">📦</div>
<div>Click to select APK file</div>
<input type="file" id="apkFile" accept=".apk" style="display:none" onchange="uploadApk()">
</div>
<div id="uploadProgress" style="display:none;margin-top:14px;text-align:center">Uploading...</div>
</div></div>
<div class="card"><div class="card-hdr">🏠 Default Launcher</div><div class="card-body">
<button class="btn btn-p" onclick="loadLaunchers()" style="width:100%;margin-bottom:14px">🔄 Load Launchers</button>
<div id="launcherInfo" style="font-size:14px;margin-bottom:14px">Current: --</div>
<div class="app-list" id="launcherList"></div>
</div></div>
</div>

<!-- Schedule -->
<div class="page" id="page-schedule">
<div class="page-hdr"><h1>Schedule</h1><p>Automated tasks</p></div>
<div class="card"><div class="card-hdr">🔄 Daily Reboot</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Enable Daily Reboot</div><div class="dsc">Automatically reboot daily</div></div><label class="tog"><input type="checkbox" id="dailyRebootEnabled"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:14px"><label>Reboot Time</label><input type="time" id="dailyRebootTime" value="03:00"></div>
</div></div>
<div class="card"><div class="card-hdr">🌙 Screen Schedule</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Enable Screen Off</div><div class="dsc">Turn off screen at certain times</div></div><label class="tog"><input type="checkbox" id="screenOffEnabled"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:14px"><label>Off Start Time</label><input type="time" id="screenOffStart" value="22:00"></div>
<div class="form-grp"><label>Off End Time</label><input type="time" id="screenOffEnd" value="07:00"></div>
</div></div>
<div class="card"><div class="card-hdr">🕐 Time Sync</div><div class="card-body">
<div id="deviceTime" style="font-size:14px;margin-bottom:14px">Device time: --</div>
<div class="btn-grp"><button class="btn btn-p" onclick="syncTime()">🔄 Sync from Browser</button><button class="btn btn-o" onclick="refreshTimeInfo()">⟳ Refresh</button></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- Stability -->
<div class="page" id="page-stability">
<div class="page-hdr"><h1>Stability</h1><p>Recovery and monitoring</p></div>
<div class="card"><div class="card-hdr">🛡️ Watchdog</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Enable Watchdog</div><div class="dsc">Auto-restart on freeze</div></div><label class="tog"><input type="checkbox" id="watchdogEnabled"><span class="tog-slider"></span></label></div>
<div class="form-grp" style="margin-top:14px"><label>Check Interval (seconds)</label><select id="watchdogInterval"><option value="15">15s</option><option value="30">30s</option><option value="60">60s</option><option value="120">2min</option></select></div>
</div></div>
<div class="card"><div class="card-hdr">🚀 Auto Launch</div><div class="card-body">
<div class="tog-row"><div class="tog-info"><div class="ttl">Auto Launch on Boot</div><div class="dsc">Start kiosk after device boot</div></div><label class="tog"><input type="checkbox" id="autoLaunch"><span class="tog-slider"></span></label></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- System -->
<div class="page" id="page-system">
<div class="page-hdr"><h1>System</h1><p>Advanced settings</p></div>
<div class="card"><div class="card-hdr">📋 Configuration</div><div class="card-body">
<div class="btn-grp"><button class="btn btn-p" onclick="exportConfig()">📥 Export Config</button><button class="btn btn-o" onclick="importConfig()">📤 Import Config</button></div>
<pre id="configPreview" style="margin-top:14px;display:none;max-height:240px;overflow:auto"></pre>
</div></div>
<div class="card"><div class="card-hdr">🔒 Certificate</div><div class="card-body">
<div id="certInfo" style="font-size:14px;margin-bottom:14px">Loading...</div>
<div class="btn-grp"><button class="btn btn-p" onclick="generateCert()">🔐 Generate Certificate</button><button class="btn btn-d" onclick="deleteCert()">🗑️ Delete</button></div>
</div></div>
<div class="card"><div class="card-hdr">🌐 Language</div><div class="card-body">
<div class="form-grp"><select id="appLanguage"><option value="en">English</option><option value="de">Deutsch</option><option value="fr">Français</option><option value="es">Español</option></select></div>
</div></div>
<button class="btn btn-p" onclick="saveSettings()" style="width:100%">💾 <span data-i18n="btn_save">Save Settings</span></button>
</div>

<!-- Emergency -->
<div class="page" id="page-emergency">
<div class="page-hdr"><h1>⚠️ Emergency</h1><p>Use with caution!</p></div>
<div class="card"><div class="card-hdr">🚨 Emergency Exit</div><div class="card-body">
<div class="danger-box" style="margin-bottom:18px"><strong>Warning:</strong> This will disable all kiosk features and unlock the device completely. Use only if you're locked out!</div>
<button class="btn btn-d" onclick="emergencyExit()" style="width:100%">🔓 Emergency Unlock</button>
</div></div>
</div>

</main>
</div>
<div class="footer"><span>ACME KIOSK v1.2</span><span id="footerTime"></span></div>
<div class="toast" id="toast"></div>

<script>
const token=new URLSearchParams(location.search).get('token')||localStorage.getItem('token');
if(!token){location.href='/';}else{localStorage.setItem('token',token);}
const api=async(e,m='GET',b=null)=>{const o={method:m,headers:{'Authorization':'Bearer '+token,'Content-Type':'application/json'}};if(b)o.body=JSON.stringify(b);const r=await fetch('/api/'+e,o);if(r.status===401){location.href='/';return null;}if(!r.ok){const d=await r.json().catch(()=>({}));toast(d.error||'Error','error');throw Error(d.error);}return r.json();};
const toast=(m,t='success')=>{const e=document.getElementById('toast');e.textContent=m;e.className='toast '+t+' show';setTimeout(()=>e.classList.remove('show'),3000);};
const esc=s=>String(s).replace(/[&<>"']/g,c=>({'&':'&amp;','<':'&lt;','>':'&gt;','"':'&quot;',"'":'&#39;'})[c]);
let settings={};
const i18n={en:{
nav_main:'Main',nav_dashboard:'Dashboard',nav_config:'Configuration',nav_content:'Content',nav_display:'Display',nav_security:'Security',nav_apps:'Apps',nav_advanced:'Advanced',nav_schedule:'Schedule',nav_stability:'Stability',nav_system:'System',nav_danger:'Danger Zone',nav_emergency:'Emergency',
dash_title:'Dashboard',dash_sub:'System overview and quick actions',dash_status:'System Status',dash_power:'Power',dash_network:'Network',dash_owner:'Owner',dash_uptime:'Uptime',dash_ram:'RAM',dash_storage:'Storage',dash_live:'Live View',dash_reload:'Reload',dash_reboot:'Reboot',dash_hardware:'Hardware Info',
btn_save:'Save Settings',btn_cancel:'Cancel',btn_start:'Start',btn_stop:'Stop',btn_restart:'Restart',loading:'Loading...',saved:'Settings saved!',error:'Error',logout:'Logout',
license_title:'License',license_free_hint:'Free for private users and NGOs. Commercial use requires a license.',license_manage:'Manage License',license_unlicensed:'No license (Private/NGO use)',license_licensed:'Licensed for: %company%',license_devices:'Devices: %used% / %max% (%free% free)'
}};
function t(k){return i18n.en[k]||k;}
function applyTranslations(){document.querySelectorAll('[data-i18n]').forEach(el=>{const k=el.dataset.i18n;if(k)el.textContent=t(k);});}
const tr={en:{dashboard:'Dashboard',content:'Content',display:'Display',security:'Security'},de:{dashboard:'Dashboard',content:'Inhalt',display:'Anzeige',security:'Sicherheit'},fr:{dashboard:'Tableau de bord',content:'Contenu',display:'Affichage',security:'Sécurité'},es:{dashboard:'Panel',content:'Contenido',display:'Pantalla',security:'Seguridad'}};

async function init(){
document.querySelectorAll('.nav-item[data-page]').forEach(n=>{n.onclick=()=>{document.querySelectorAll('.nav-item').forEach(x=>x.classList.remove('active'));n.classList.add('active');document.querySelectorAll('.page').forEach(p=>p.classList.remove('active'));document.getElementById('page-'+n.dataset.page).classList.add('active');toggleSidebar();}});
await loadSettings();await loadStatus();await loadLicenseInfo();loadHardware();loadCertInfo();setInterval(()=>{loadStatus();document.getElementById('footerTime').textContent=new Date().toLocaleString();},5000);
document.getElementById('footerTime').textContent=new Date().toLocaleString();
}

async function loadLicenseInfo(){
try{
const info=await api('license');
if(!info)return;
const statusEl=document.getElementById('licenseStatusText');
if(info.hasLicense&&info.company){
const txt=t('license_licensed').replace('%company%',esc(info.company))+'<br>'+t('license_devices').replace('%used%',info.devicesUsed).replace('%max%',info.devicesMax).replace('%free%',info.devicesFree);
statusEl.innerHTML='<span style="color:#22c55e">✅</span> '+txt;
document.getElementById('licenseHint').style.display='none';
}else{
statusEl.innerHTML='<span style="color:#64748b">ℹ️</span> '+t('license_unlicensed');
document.getElementById('licenseHint').style.display='block';
}
}catch(e){console.error('License load error',e);}
}

function openLicenseManager(){
toast('Open Settings on device to manage license');
}

async function loadSettings(){
try{settings=await api('settings');if(!settings)return;
['kioskUrl','externalAppPackage','screensaverUrl','dailyRebootTime','screenOffStart','screenOffEnd','pinCode','weatherLocation','weatherBgColor','weatherTextColor'].forEach(k=>{const e=document.getElementById(k);if(e&&settings[k]!==undefined)e.value=settings[k];});
['externalAppMode','desktopMode','autoReload','screenAlwaysOn','showStatusBar','showNavButtons','kioskMode','pinAppToScreen','dailyRebootEnabled','screenOffEnabled','watchdogEnabled','autoLaunch','httpsEnabled','mediaMode','mediaShuffle','mediaLoop','mediaIncludeExternal','mediaExternalOnly','mediaVideoFull','mediaMute','weatherEnabled'].forEach(k=>{const e=document.getElementById(k);if(e&&settings[k]!==undefined)e.checked=settings[k];});
['brightness','screensaverTimeout','autoReloadMinutes','kioskExitTaps','maxPinAttempts','webServerPort','watchdogInterval','mediaInterval','weatherSize','weatherUpdateInterval'].forEach(k=>{const e=document.getElementById(k);if(e&&settings[k]!==undefined)e.value=settings[k];});
['screensaverType','screenRotation','appLanguage','mediaTransition','weatherPosition'].forEach(k=>{const e=document.getElementById(k);if(e&&settings[k]!==undefined)e.value=settings[k];});
updateBrightnessVal();toggleContentMode();toggleWeatherSettings();initWeatherColorPickers();updateLangBtn();applyTranslations();
}catch(e){toast('Error loading settings','error');}
}

async function saveSettings(){
const s={};
['kioskUrl','externalAppPackage','screensaverUrl','dailyRebootTime','screenOffStart','screenOffEnd','weatherLocation','weatherBgColor','weatherTextColor'].forEach(k=>{const e=document.getElementById(k);if(e)s[k]=e.value;});
['externalAppMode','desktopMode','autoReload','screenAlwaysOn','showStatusBar','showNavButtons','kioskMode','pinAppToScreen','dailyRebootEnabled','screenOffEnabled','watchdogEnabled','autoLaunch','httpsEnabled','mediaMode','mediaShuffle','mediaLoop','mediaIncludeExternal','mediaExternalOnly','mediaVideoFull','mediaMute','weatherEnabled'].forEach(k=>{const e=document.getElementById(k);if(e)s[k]=e.checked;});
['brightness','screensaverTimeout','autoReloadMinutes','kioskExitTaps','maxPinAttempts','webServerPort','watchdogInterval','mediaInterval','weatherSize','weatherUpdateInterval'].forEach(k=>{const e=document.getElementById(k);if(e)s[k]=parseInt(e.value)||0;});
['screensaverType','screenRotation','appLanguage','mediaTransition','weatherPosition'].forEach(k=>{const e=document.getElementById(k);if(e)s[k]=e.value;});
const pin=document.getElementById('pinCode').value;if(pin)s.pinCode=pin;
const pwd=document.getElementById('newWebPassword').value;if(pwd)s.webPassword=pwd;
try{await api('settings','POST',s);toast('Settings saved!');}catch(e){toast('Error saving','error');}
}

async function loadStatus(){
try{const s=await api('status');if(!s)return;
document.getElementById('powerStatus').textContent=s.battery.plugged?'🔌 AC':'🔋 '+s.battery.level+'%';
document.getElementById('networkStatus').textContent=s.network.connected?s.network.type:'Offline';
document.getElementById('deviceOwner').textContent=s.deviceOwner?'✅ Yes':'❌ No';
const h=Math.floor(s.uptime/3600000),m=Math.floor((s.uptime%3600000)/60000);
document.getElementById('uptime').textContent=h+'h '+m+'m';
document.getElementById('deviceIp').textContent=s.ipAddress||'--';
}catch(e){}
}

async function loadHardware(){
try{const h=await api('hardware');if(!h)return;
const mem=Math.round(h.memory.availableRam/h.memory.totalRam*100);
const sto=Math.round(h.storage.free/h.storage.total*100);
document.getElementById('ramUsage').textContent=(100-mem)+'%';
document.getElementById('storageUsage').textContent=(100-sto)+'%';
document.getElementById('deviceInfo').innerHTML=h.device.manufacturer+' '+h.device.model+'<br>Android '+h.android.version+' (SDK '+h.android.sdk+')<br>Display: '+h.display.width+'x'+h.display.height;
}catch(e){}
}

async function loadCertInfo(){
try{const c=await api('certificate/info');if(!c)return;
document.getElementById('certInfo').textContent=c.hasCertificate?c.info:'No certificate generated';
}catch(e){}
}

function toggleContentMode(src){
if(src&&src.checked)document.getElementById(src.id==='mediaMode'?'externalAppMode':'mediaMode').checked=false;
const app=document.getElementById('externalAppMode').checked;
const media=document.getElementById('mediaMode').checked;
if(app){document.getElementById('mediaMode').checked=false;}
if(media){document.getElementById('externalAppMode').checked=false;}
const showUrl=!app&&!media;
const showApp=app&&!media;
const showMedia=media&&!app;
document.getElementById('urlSection').style.display=showUrl?'block':'none';
document.getElementById('appSection').style.display=showApp?'block':'none';
document.getElementById('mediaSection').style.display=showMedia?'block':'none';
document.getElementById('mediaFilesCard').style.display=showMedia?'block':'none';
if(showMedia)loadMedia();
toggleWeatherSettings();
}
function toggleWeatherSettings(){
const enabled=document.getElementById('weatherEnabled')?.checked;
const ws=document.getElementById('weatherSettings');
if(ws)ws.style.display=enabled?'block':'none';
}
function initWeatherColorPickers(){
const bgColor=document.getElementById('weatherBgColor').value;
const textColor=document.getElementById('weatherTextColor').value;
if(bgColor&&bgColor!=='transparent'){try{document.getElementById('weatherBgColorPicker').value=bgColor.substring(0,7);}catch(e){}}
if(textColor){try{document.getElementById('weatherTextColorPicker').value=textColor.substring(0,7);}catch(e){}}
}
function updateWeatherBgColor(){
const picker=document.getElementById('weatherBgColorPicker').value;
document.getElementById('weatherBgColor').value=picker+'CC';
}
function updateWeatherTextColor(){
const picker=document.getElementById('weatherTextColorPicker').value;
document.getElementById('weatherTextColor').value=picker;
}
function setWeatherBgTransparent(){
document.getElementById('weatherBgColor').value='transparent';
}
async function verifyWeatherLocation(){
const loc=document.getElementById('weatherLocation').value.trim();
const preview=document.getElementById('weatherPreview');
const content=document.getElementById('weatherPreviewContent');
const error=document.getElementById('weatherError');
preview.style.display='none';error.style.display='none';
if(!loc){error.textContent='Please enter a location';error.style.display='block';return;}
content.innerHTML='<div style="text-align:center"><i class="wi wi-refresh" style="font-size:28px;animation:spin 1s linear infinite"></i> Checking...</div>';preview.style.display='block';
try{
const r=await fetch('/api/weather/verify?token='+token+'&location='+encodeURIComponent(loc));
const d=await r.json();
if(d.success&&d.weather){
const w=d.weather;
content.innerHTML='<div style="display:flex;align-items:center;gap:16px"><i class="wi '+esc(w.iconClass)+'" style="font-size:48px;color:var(--accent-gold)"></i><div><div style="font-size:22px;font-weight:600">'+esc(w.temperature)+'°C</div><div style="color:var(--text-muted)">'+esc(w.description)+'</div><div style="font-size:12px;color:var(--text-muted);margin-top:4px">📍 '+esc(w.location)+'</div></div></div>';
preview.style.borderColor='#22c55e';
}else{
preview.style.display='none';
error.textContent='❌ Location not found: '+(d.error||'Unknown error')+'. Try a different city name or postal code.';
error.style.display='block';
}
}catch(e){
preview.style.display='none';
error.textContent='❌ Connection error. Check network.';
error.style.display='block';
}
}
function updateBrightnessVal(){document.getElementById('brightnessVal').textContent=document.getElementById('brightness').value+'%';}
async function setBrightness(){await api('brightness','POST',{brightness:parseInt(document.getElementById('brightness').value)});toast('Brightness set');}
async function setRotation(){await api('rotation','POST',{rotation:document.getElementById('screenRotation').value});toast('Rotation set');}
async function reloadPage(){await api('reload','POST');toast('Page reloaded');}
async function rebootDevice(){if(confirm('Reboot device?')){await api('reboot','POST');toast('Rebooting...');}}
function openLiveView(){window.open('/live','_blank');}
async function syncTime(){await api('time/sync','POST',{timestamp:Date.now()});toast('Time synced');refreshTimeInfo();}
async function refreshTimeInfo(){const t=await api('time/info');if(t)document.getElementById('deviceTime').textContent='Device: '+t.deviceTime+' ('+t.timezone+')';}
async function generateCert(){await api('certificate/generate','POST');toast('Certificate generated');loadCertInfo();}
async function deleteCert(){if(confirm('Delete certificate?')){await api('certificate/delete','POST');toast('Deleted');loadCertInfo();}}
async function exportConfig(){const c=await api('config/export');document.getElementById('configPreview').style.display='block';document.getElementById('configPreview').textContent=JSON.stringify(c,null,2);}
async function importConfig(){const j=prompt('Paste config JSON:');if(j){try{await api('config/import','POST',JSON.parse(j));toast('Imported');loadSettings();}catch(e){toast('Invalid JSON','error');}}}
async function emergencyExit(){if(confirm('⚠️ This will disable ALL kiosk features. Continue?')){await api('emergency-exit','POST');toast('Emergency exit executed');}}
async function loadApps(){const a=await api('apps');if(!a)return;const l=document.getElementById('appList');l.innerHTML='';a.apps.forEach(app=>{const d=document.createElement('div');d.className='app-item';d.innerHTML='<div>'+esc(app.name)+'</div><div class="app-pkg">'+esc(app.packageName)+'</div>';d.onclick=()=>{document.querySelectorAll('#appList .app-item').forEach(x=>x.classList.remove('sel'));d.classList.add('sel');document.getElementById('externalAppPackage').value=app.packageName;};l.appendChild(d);});document.getElementById('appListContainer').style.display='block';}
async function loadInstalledApps(){const a=await api('apps/installed');if(!a)return;const l=document.getElementById('installedAppList');l.innerHTML='';a.apps.forEach(app=>{const d=document.createElement('div');d.className='app-item';d.innerHTML='<div>'+esc(app.name)+'</div><div class="app-pkg">'+esc(app.packageName)+'</div>';l.appendChild(d);});}
async function loadLaunchers(){const l=await api('launchers');if(!l)return;document.getElementById('launcherInfo').textContent='Current: '+(l.defaultLauncher?l.defaultLauncher.appName:'None');const list=document.getElementById('launcherList');list.innerHTML='';l.launchers.forEach(lnc=>{const d=document.createElement('div');d.className='app-item'+(l.defaultLauncher&&l.defaultLauncher.packageName===lnc.packageName?' sel':'');d.innerHTML='<div>'+esc(lnc.appName)+'</div><div class="app-pkg">'+esc(lnc.packageName)+'</div>';d.onclick=async()=>{await api('launcher/set','POST',{packageName:lnc.packageName});toast('Launcher set');loadLaunchers();};list.appendChild(d);});}
async function startApp(){await api('app/start','POST');toast('App started');}
async function stopApp(){await api('app/stop','POST');toast('App stopped');}
async function restartApp(){await api('app/restart','POST');toast('App restarted');}
async function uploadApk(){const f=document.getElementById('apkFile').files[0];if(!f)return;document.getElementById('uploadProgress').style.display='block';const fd=new FormData();fd.append('file',f);try{const r=await fetch('/api/upload/apk?token='+token,{method:'POST',body:fd});const d=await r.json();toast(d.message||'Uploaded');}catch(e){toast('Upload failed','error');}document.getElementById('uploadProgress').style.display='none';}
function toggleTheme(){const t=document.body.dataset.theme==='light'?'':'light';document.body.dataset.theme=t;document.getElementById('themeBtn').textContent=t?'☀️':'🌙';}
async function toggleLang(){const langs=['en','de','fr','es'];const cur=settings.appLanguage||'en';console.log('toggleLang: current='+cur);const idx=(langs.indexOf(cur)+1)%langs.length;const newLang=langs[idx];console.log('toggleLang: newLang='+newLang);settings.appLanguage=newLang;document.getElementById('langBtn').textContent=newLang.toUpperCase();const sel=document.getElementById('appLanguage');if(sel)sel.value=newLang;applyTranslations();try{await api('language','POST',{language:newLang});toast(t('saved'));}catch(e){console.error('toggleLang error',e);toast(t('error'),'error');}}
function updateLangBtn(){const lang=settings.appLanguage||'en';document.getElementById('langBtn').textContent=lang.toUpperCase();const sel=document.getElementById('appLanguage');if(sel)sel.value=lang;}
function toggleSidebar(){document.getElementById('sidebar').classList.toggle('open');document.getElementById('overlay').classList.toggle('show');}
function logout(){localStorage.removeItem('token');location.href='/';}
async function loadMedia(){try{const m=await api('media');if(!m)return;document.getElementById('mediaCount').textContent='('+m.count+' files)';const l=document.getElementById('mediaList');l.innerHTML='';m.files.forEach(f=>{const d=document.createElement('div');d.className='app-item';d.innerHTML='<div style="display:flex;justify-content:space-between;align-items:center"><div><span>'+(f.type==='image'?'🖼️':'🎬')+' '+esc(f.name)+'</span><div class="app-pkg">'+esc(f.sizeFormatted)+'</div></div><button class="btn btn-d" style="padding:4px 8px;font-size:12px" data-name="'+esc(f.name)+'" onclick="deleteMedia(this.dataset.name)">🗑️</button></div>';l.appendChild(d);});}catch(e){toast('Error loading media','error');}}
async function uploadMedia(){const files=document.getElementById('mediaFiles').files;if(!files.length)return;document.getElementById('mediaUploadProgress').style.display='block';const fd=new FormData();for(let i=0;i<files.length;i++)fd.append('file'+i,files[i]);try{const r=await fetch('/api/media/upload?token='+token,{method:'POST',body:fd});const d=await r.json();toast(d.message||'Uploaded');loadMedia();}catch(e){toast('Upload failed','error');}document.getElementById('mediaUploadProgress').style.display='none';document.getElementById('mediaFiles').value='';}
async function deleteMedia(name){if(!confirm('Delete '+name+'?'))return;try{await api('media/delete','POST',{name});toast('Deleted');loadMedia();}catch(e){toast('Error','error');}}
async function deleteAllMedia(){if(!confirm('Delete ALL media files?'))return;try{const r=await api('media/delete-all','POST');toast(r.message||'Deleted');loadMedia();}catch(e){toast('Error','error');}}
init();
</script>
</body>
</html>
    """.trimIndent()

    /**
     * Screen mirror that polls /api/screenshot, with a Date.now() value added so each request has
     * a distinct URL. fetch_ schedules its next run right after starting a request, not after it
     * finishes, so the delay counts from request start. A refresh-rate change applies from the
     * next scheduled call onward. Each frame is turned into a blob URL, which is revoked once the
     * image loads, and the previous blob URL is revoked before it is replaced. The status changes
     * to Disconnected only after four failures in a row, because errors must exceed 3, and any
     * successful load resets the count. FPS is the number of frames loaded since the last reading,
     * updated once at least 1000 ms have passed.
     */
    val LIVE_VIEW_HTML = """
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1.0">
<title>ACME KIOSK - Live View</title>
<style>
*{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;background:#0f172a;min-height:100vh;color:#fff;display:flex;flex-direction:column;font-size:16px}.header{background:#1e293b;padding:18px 24px;display:flex;justify-content:space-between;align-items:center;border-bottom:1px solid #334155}.btn{padding:10px 20px;border:none;border-radius:8px;font-size:15px;cursor:pointer}.btn-back{background:transparent;border:1px solid #475569;color:#fff}.main{flex:1;display:flex;justify-content:center;align-items:center;padding:24px}.screen-container{background:#000;border-radius:12px;overflow:hidden;box-shadow:0 20px 60px rgba(0,0,0,0.5)}.screen-frame{border:3px solid #333;border-radius:12px;overflow:hidden}#liveScreen{display:block;max-width:90vw;max-height:75vh}.loading{position:absolute;top:50%;left:50%;transform:translate(-50%,-50%);text-align:center}.spinner{width:48px;height:48px;border:4px solid rgba(255,255,255,0.1);border-top-color:#1a4a7a;border-radius:50%;animation:spin 1s linear infinite;margin:0 auto 18px}@keyframes spin{to{transform:rotate(360deg)}}.status{display:flex;align-items:center;gap:10px;font-size:15px}.status-dot{width:10px;height:10px;border-radius:50%;background:#22c55e;animation:pulse 2s infinite}.status-dot.error{background:#ef4444;animation:none}@keyframes pulse{0%,100%{opacity:1}50%{opacity:0.5}}.controls{background:#1e293b;padding:18px;display:flex;justify-content:center;gap:24px;font-size:15px}select{padding:10px 14px;border-radius:6px;background:#334155;border:1px solid #475569;color:#fff;font-size:15px}
</style>
</head>
<body>
<header class="header"><div style="display:flex;align-items:center;gap:18px"><span style="font-size:24px;font-weight:700"><span style="color:#1a4a7a">ACME</span> <span style="color:#d4a017">KIOSK</span></span><span style="color:#d4a017;font-size:18px">📺 Live View</span></div><div style="display:flex;gap:18px;align-items:center"><div class="status"><span class="status-dot" id="statusDot"></span><span id="statusText">Connecting...</span></div><button class="btn btn-back" onclick="location.href='/admin'">← Back</button></div></header>
<main class="main"><div class="screen-container"><div class="screen-frame"><img id="liveScreen" style="display:none"><div class="loading" id="loading"><div class="spinner"></div><div style="font-size:16px">Connecting...</div></div></div></div></main>
<div class="controls"><div style="display:flex;align-items:center;gap:12px"><span>Refresh:</span><select id="refreshRate" onchange="updateRate()"><option value="500">0.5s</option><option value="1000" selected>1s</option><option value="2000">2s</option></select></div><span id="fpsDisplay">FPS: --</span></div>
<script>
const token=new URLSearchParams(location.search).get('token')||localStorage.getItem('token');if(!token)location.href='/';
let interval=1000,frames=0,lastFps=Date.now(),errors=0;
const img=document.getElementById('liveScreen'),loading=document.getElementById('loading'),dot=document.getElementById('statusDot'),status=document.getElementById('statusText');
function fetch_(){fetch('/api/screenshot?token='+token+'&t='+Date.now()).then(r=>{if(!r.ok)throw Error();return r.blob();}).then(b=>{const u=URL.createObjectURL(b);img.onload=()=>{URL.revokeObjectURL(u);loading.style.display='none';img.style.display='block';dot.className='status-dot';status.textContent='Connected';errors=0;frames++;if(Date.now()-lastFps>=1000){document.getElementById('fpsDisplay').textContent='FPS: '+frames;frames=0;lastFps=Date.now();}};if(img.src.startsWith('blob:'))URL.revokeObjectURL(img.src);img.src=u;}).catch(()=>{if(++errors>3){dot.className='status-dot error';status.textContent='Disconnected';}});setTimeout(fetch_,interval);}
function updateRate(){interval=parseInt(document.getElementById('refreshRate').value);}
fetch_();
</script>
</body>
</html>
    """.trimIndent()
}
