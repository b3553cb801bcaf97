// Stand-in for the contacts REST server that obmeren talks to; not the real server.
// Plain Node.js, no packages: contacts live in memory, ids are given out as "1", "2", ...
// Start it with `node stubs/contact-server.js`; it listens on loopback, on PORT (default 3000).
const http = require('http');

const FIELDS = ['id', 'name', 'email', 'phone'];
const contacts = new Map();
let nextId = 1;

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

function notFound(res, message) {
    send(res, 404, { statusCode: 404, error: 'Not Found', message: message });
}

// The keys of a payload that fail validation; an id in the payload is ignored.
function invalidKeys(payload) {
    const keys = Object.keys(payload).filter(key => !FIELDS.includes(key));
    if (typeof payload.name !== 'string' || payload.name === '') keys.push('name');
    if (payload.email != null && !String(payload.email).includes('@')) keys.push('email');
    return keys;
}

function save(res, id, raw) {
    let payload = null;
    try {
        payload = JSON.parse(raw);
    } catch (e) {
        // answered below as a bad request
    }
    if (payload === null || typeof payload !== 'object' || Array.isArray(payload)) {
        payload = {};
    }
    const keys = invalidKeys(payload);
    if (keys.length > 0) {
        send(res, 400, { statusCode: 400, error: 'Bad Request', message: 'Invalid payload: ' + keys.join(', '),
            validation: { source: 'payload', keys: keys } });
        return;
    }
    const contact = { id: id || String(nextId++), name: payload.name, email: payload.email, phone: payload.phone };
    contacts.set(contact.id, contact);
    send(res, id ? 200 : 201, { data: contact });
}

http.createServer((req, res) => {
    let raw = '';
    req.on('data', chunk => { raw += chunk; });
    req.on('end', () => {
        const parts = req.url.split('?')[0].split('/').filter(part => part !== '');
        const id = parts[1];
        if (parts[0] !== 'contact' || parts.length > 2) {
            notFound(res, 'no route for ' + req.method + ' ' + req.url);
        } else if (req.method === 'GET' && id === undefined) {
            send(res, 200, { data: Array.from(contacts.values()) });
        } else if ((req.method === 'GET' || req.method === 'PUT') && !contacts.has(id)) {
            notFound(res, 'contact ' + id + ' not found');
        } else if (req.method === 'GET') {
            send(res, 200, { data: contacts.get(id) });
        } else if (req.method === 'PUT' || (req.method === 'POST' && id === undefined)) {
            save(res, id, raw);
        } else {
            notFound(res, 'no route for ' + req.method + ' ' + req.url);
        }
    });
}).listen(Number(process.env.PORT) || 3000, '127.0.0.1');
